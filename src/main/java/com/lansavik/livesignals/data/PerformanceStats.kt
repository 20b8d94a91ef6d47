/*
 * Holds aggregate performance as a whole-number win rate and a total pip count.
 */
package com.lansavik.livesignals.data

data class PerformanceStats(
    val winRate: Int,
    val totalPips: Int
)
