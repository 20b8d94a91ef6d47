/*
 * Navigation tabs; AppUiState starts with Signals as its default selected tab.
 */
package com.lansavik.livesignals.ui.main

enum class AppTab {
    Signals,
    Results,
    Brokers
}
