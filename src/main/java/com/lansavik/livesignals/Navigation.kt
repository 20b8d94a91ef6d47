/*
 * Builds the app's navigation as a back stack that starts with the Main key. NavDisplay turns each
 * key into its screen through entryProvider. MainScreen pushes keys through its navigate callback,
 * and system back pops them.
 */
package com.lansavik.livesignals

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.ui.NavDisplay
import com.lansavik.livesignals.ui.main.MainScreen
import kotlinx.serialization.Serializable

/** The one screen's key; saved with the back stack, so it is serializable. */
@Serializable
data object Main : NavKey

@Composable
fun MainNavigation() {
    val backstack = rememberNavBackStack(Main)

    NavDisplay(
        backStack = backstack,
        onBack = { backstack.removeLastOrNull() },
        entryProvider = entryProvider {
            entry<Main> {
                MainScreen(
                    navigate = { key ->
                        backstack.add(key)
                    },
                    modifier = Modifier
                        .safeDrawingPadding()
                        .padding(16.dp)
                )
            }
        }
    )
}
