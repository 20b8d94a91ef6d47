package com.lansavik.livesignals.ui.main

import com.lansavik.livesignals.data.PerformanceStats
import com.lansavik.livesignals.data.RecommendedBroker
import com.lansavik.livesignals.data.TradeResult
import com.lansavik.livesignals.data.TradeSignal

/**
 * Immutable UI state container for the trading dashboard.
 * Holds the independent loading, data and error state for signals, results, and brokers.
 */
data class AppUiState(
    // Active navigation selection
    val selectedTab: AppTab = AppTab.Signals,

    // Active Signals State
    val signalsLoading: Boolean = false,
    val signals: List<TradeSignal> = emptyList(),
    val signalsError: String? = null,

    // Trade Results & Performance State
    val resultsLoading: Boolean = false,
    val stats: PerformanceStats? = null,
    val results: List<TradeResult> = emptyList(),
    val resultsError: String? = null,

    // Recommended Brokers State
    val brokersLoading: Boolean = false,
    val brokers: List<RecommendedBroker> = emptyList(),
    val brokersError: String? = null,

    // Base URL currently in use
    val baseUrl: String = ""
)
