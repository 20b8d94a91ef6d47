package com.lansavik.livesignals

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.lansavik.livesignals.stubs.SignalsServer
import com.lansavik.livesignals.ui.main.AppTab
import java.io.File
import java.nio.file.Path
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start (README), with Robolectric as its host; not a test, so surefire runs it only
 * when named: mvn test -Dtest=StartApp [-Dserver=URL]. Without -Dserver it starts the stubs
 * server on stubs/data.json. It saves the address in the screen's field, then selects each tab,
 * prints the texts shown and saves a screenshot as target/start-TAB.png.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.EditableText).let { listOfNotNull(it?.text) } +
            node.children.flatMap(::texts)

    @Test
    fun start() {
        val server = System.getProperty("server")
            ?: "http://127.0.0.1:${SignalsServer.start(0, Path.of("stubs/data.json")).address.port}"
        rule.onNodeWithText("Server address").performTextReplacement(server)
        rule.onNodeWithText("Save").performClick()
        for (tab in AppTab.entries) {
            rule.onNodeWithText(tab.name).performClick()
            rule.waitUntilDoesNotExist(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate), 10_000)
            println("== $tab\n" + texts(rule.onRoot().fetchSemanticsNode()).joinToString("\n"))
            File("target/start-${tab.name.lowercase()}.png").outputStream().use {
                rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        }
    }
}
