/*
 * Bundles one PerformanceStats summary with a list of TradeResult entries in a single value.
 */
package com.lansavik.livesignals.data

data class ResultsPayload(
    val stats: PerformanceStats,
    val results: List<TradeResult>
)
