/*
 * Fixed opaque ARGB colours; the dark scheme in Theme.kt takes six of them, including NeonSell as
 * its error colour.
 */
package com.lansavik.livesignals.theme

import androidx.compose.ui.graphics.Color

// Gold & Navy Palette
val GoldPrimary = Color(0xFFD4AF37)
/**
 * The scheme uses this for both background and onPrimary.
 */
val NavyBg = Color(0xFF08101F)
val NavySurface = Color(0xFF112240)

// Text Colors
val TextPrimary = Color(0xFFF1F5F9)
val TextSecondary = Color(0xFF8892B0)

// Semantic Colors
val NeonBuy = Color(0xFF00F2FE)
val NeonSell = Color(0xFFFF2E93)
val ProfitGreen = Color(0xFF00E676)
val LossRed = Color(0xFFFF5252)
val OrangeWarning = Color(0xFFFF9100)
