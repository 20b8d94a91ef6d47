package com.lansavik.livesignals

import android.app.NotificationManager
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.onesignal.OneSignal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs 1 and 8. OneSignal asks once per process, so this is the one test that has it ask. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    /** As on a new phone, notifications are off until the user allows them. */
    @get:Rule(order = 0)
    val notificationsOff = object : ExternalResource() {
        override fun before() = shadowOf(
            RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        ).setNotificationsEnabled(false)
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun launchInitialisesPushAsksForPermissionAndLoadsFromTheBaseUrl() {
        assertTrue(OneSignal.isInitialized)
        rule.onNodeWithText("Signals").assertIsSelected()
        rule.waitUntilAtLeastOneExists(hasText("Retry"), 10_000) // the default address is no server here
        val app = shadowOf(rule.activity.application)
        rule.waitUntil(10_000) { app.peekNextStartedActivity() != null }
        assertEquals("com.onesignal.core.activities.PermissionsActivity", app.nextStartedActivity.component?.className)
    }
}
