/*
 * Describes one closed trade, keeping pips as an Int beside its display strings pipsText,
 * durationText and date.
 */
package com.lansavik.livesignals.data

data class TradeResult(
    val id: Int,
    val title: String,
    val pair: String,
    val action: String,
    val entry: String,
    val exit: String,
    val pips: Int,
    val pipsText: String,
    val isLoss: Boolean,
    val durationText: String,
    val timestamp: Long,
    val date: String
)
