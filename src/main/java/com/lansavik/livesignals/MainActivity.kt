/*
 * Starts the app: sets up OneSignal push messaging with verbose logs, asks for notification
 * permission, then hosts the themed navigation graph drawn edge to edge.
 */
package com.lansavik.livesignals

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.lifecycleScope
import com.lansavik.livesignals.theme.LansaVikTheme
import com.onesignal.OneSignal
import com.onesignal.debug.LogLevel
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // --- ONE SIGNAL SETUP ---
        OneSignal.Debug.logLevel = LogLevel.VERBOSE
        OneSignal.initWithContext(this, "YOUR_ONESIGNAL_APP_ID")

        // Request notification permission, falling back to settings if needed
        lifecycleScope.launch {
            // The request suspends until the user answers, so it runs in lifecycleScope, which
            // cancels it if the activity is destroyed.
            OneSignal.Notifications.requestPermission(true)
        }

        enableEdgeToEdge()
        setContent {
            LansaVikTheme {
                MainNavigation()
            }
        }
    }
}
