/*
 * Wraps composable content in MaterialTheme, using one dark colour scheme built from the palette
 * constants and the shared Typography.
 */
package com.lansavik.livesignals.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Roles not set here keep darkColorScheme's defaults. Error maps to NeonSell, which is also the
 * sell colour.
 */
private val DarkColorScheme = darkColorScheme(
    primary = GoldPrimary,
    onPrimary = NavyBg,
    secondary = TextSecondary,
    onSecondary = TextPrimary,
    background = NavyBg,
    onBackground = TextPrimary,
    surface = NavySurface,
    onSurface = TextPrimary,
    error = NeonSell,
    onError = TextPrimary,
)

@Composable
fun LansaVikTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = DarkColorScheme, // Always use the custom Gold & Navy palette
        typography = Typography,
        content = content
    )
}
