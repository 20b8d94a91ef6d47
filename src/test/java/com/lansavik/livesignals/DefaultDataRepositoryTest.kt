/*
 * Runs DefaultDataRepository against a SignalsServer on a free loopback port and checks that
 * failures come back as failed Results rather than thrown exceptions.
 */
package com.lansavik.livesignals

import com.lansavik.livesignals.data.DefaultDataRepository
import com.lansavik.livesignals.stubs.SignalsServer
import java.io.File
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DefaultDataRepositoryTest {
    /**
     * Port 0 lets the system pick a free port, which is then read from server.address. The finally
     * block stops the server even when the call or an assertion throws.
     */
    private fun <T> withServer(data: Path, block: suspend (DefaultDataRepository) -> T): T {
        val server = SignalsServer.start(0, data)
        try {
            val repository = DefaultDataRepository().apply { baseUrl = "http://127.0.0.1:${server.address.port}" }
            return runBlocking { block(repository) }
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun anAnswerOtherThan200FailsTheCall() {
        // The extra path segment moves each request outside the server's prefix, so it answers 404
        // with a rest_no_route body.
        val result = withServer(Path.of("stubs/data.json")) { it.baseUrl += "/elsewhere"; it.getBrokers() }
        assertEquals("HTTP error code: 404", result.exceptionOrNull()?.message)
    }

    @Test
    fun oneMalformedEntryFailsTheWholeList() {
        val data = JSONObject(File("stubs/data.json").readText())
        // Drops "sl" from the second signal, so the data file needs at least two signals.
        data.getJSONArray("signals").getJSONObject(1).remove("sl")
        // A temporary copy keeps the shared stubs/data.json unchanged for the other tests.
        val file = File.createTempFile("signals", ".json").apply { deleteOnExit(); writeText(data.toString()) }
        assertTrue(withServer(file.toPath()) { it.getSignals() }.isFailure)
    }
}
