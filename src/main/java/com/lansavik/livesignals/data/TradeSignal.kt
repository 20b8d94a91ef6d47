/*
 * Describes one trade signal whose entry, sl and tp1 to tp3 values are all plain strings.
 */
package com.lansavik.livesignals.data

data class TradeSignal(
    val id: Int,
    val pair: String,
    val action: String,
    val entry: String,
    val sl: String,
    val tp1: String,
    val tp2: String,
    val tp3: String,
    val status: String,
    val statusText: String,
    val statusColor: String,
    val isLocked: Boolean,
    val timestamp: Long,
    val date: String
)
