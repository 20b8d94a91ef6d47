/*
 * Drives MainActivity under Robolectric against a SignalsServer that reads stubs/data.json on a
 * free loopback port. Each test first saves that address through the screen's own field and then
 * waits for texts built from the data file and from the figures the server computes.
 */
package com.lansavik.livesignals

import android.content.Intent
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.lansavik.livesignals.stubs.SignalsServer
import com.sun.net.httpserver.HttpServer
import java.nio.file.Path
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Each test gets a fresh server, because JUnit creates a new instance per test; the field is a
     * var so that a restart on the same port can replace it.
     */
    private var server: HttpServer = SignalsServer.start(0, Path.of("stubs/data.json"))
    private val address get() = "http://127.0.0.1:${server.address.port}"

    @After
    fun stopServer() = server.stop(0)

    private fun enter(field: String, value: String, button: String) {
        // performTextReplacement overwrites the field's whole content, including the default
        // address it starts with.
        rule.onNodeWithText(field).performTextReplacement(value)
        rule.onNodeWithText(button).performClick()
    }

    /**
     * Waits up to 10 s, because every list arrives over HTTP.
     */
    private fun await(text: String) = rule.waitUntilAtLeastOneExists(hasText(text), 10_000)

    @Test
    fun signalsShowTheirPricesAndStatusUnlessLocked() {
        enter("Server address", address, "Save")
        await("XAUUSD")
        listOf("Entry 2345.50   SL 2338.00", "TP1 2350.00   TP2 2355.00   TP3 2362.00", "Running", "2026-12-17 09:30")
            .forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithText("SELL").assertExists()
        rule.onNodeWithText("Locked: a valid licence key shows this signal").assertExists()
        // The substring match checks that no entry price of the locked signal leaks into any text.
        rule.onNodeWithText("Entry 191.20", substring = true).assertDoesNotExist()
    }

    @Test
    fun resultsShowPerformanceAndEachResult() {
        enter("Server address", address, "Save")
        rule.onNodeWithText("Results").performClick()
        // The server computes these figures from the results list: wins times 100 over the count,
        // rounded, and the sum of pips.
        await("Win rate 67%   Total pips 150")
        listOf("Gold breakout", "XAUUSD BUY   Entry 2310.00   Exit 2325.00", "-40 pips", "3h 20m   2026-12-16")
            .forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test
    fun tappingABrokerOpensItsPage() {
        enter("Server address", address, "Save")
        rule.onNodeWithText("Brokers").performClick()
        await("Harbor Markets")
        rule.onNodeWithText("Raw spreads from 0.0 pips").assertExists()
        shadowOf(rule.activity.application).clearNextStartedActivities()
        rule.onNodeWithText("Harbor Markets").performClick()
        val opened = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://broker.example/harbor", opened.dataString)
    }

    @Test
    fun switchingTabRefetchesAndRetryReloadsAfterAFailure() {
        enter("Server address", address, "Save")
        await("XAUUSD")
        // The port is kept so the restarted server answers at the address the app already saved.
        val port = server.address.port
        server.stop(0)
        rule.onNodeWithText("Results").performClick()
        // The tab switch takes effect even though its load fails.
        rule.onNodeWithText("Results").assertIsSelected()
        await("Retry")
        server = SignalsServer.start(port, Path.of("stubs/data.json"))
        rule.onNodeWithText("Retry").performClick()
        // Waiting for the spinner to disappear ensures the reload has finished before checking
        // that the error is gone.
        rule.waitUntilDoesNotExist(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate), 10_000)
        rule.onNodeWithText("Retry").assertDoesNotExist()
        rule.onNodeWithText("Gold breakout").assertExists()
    }

    @Test
    fun savedAddressIsShownTrimmedAndEveryListReloadsFromIt() {
        // Leading and trailing spaces and a trailing slash are typed in; the next line expects the
        // field to show the bare address.
        enter("Server address", "  $address/ ", "Save")
        rule.onNodeWithText(address).assertExists()
        await("XAUUSD")
        rule.onNodeWithText("Brokers").performClick()
        await("Summit FX")
    }

    @Test
    fun refusedOrUncheckedLicenceKeepsSignalsLocked() {
        enter("Server address", address, "Save")
        await("GBPJPY")
        enter("Licence key", "GB-1234", "Verify")
        // The server answers every key with valid false and status "invalid", which the screen
        // turns into this message.
        await("Licence invalid: invalid")
        rule.onNodeWithText("Locked: a valid licence key shows this signal").assertExists()
        // With the server stopped, verification gets no answer, so the screen takes its null
        // branch.
        server.stop(0)
        rule.onNodeWithText("Verify").performClick()
        await("Could not verify the licence")
    }
}
