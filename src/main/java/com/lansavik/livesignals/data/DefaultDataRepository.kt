/*
 * Fetches trade signals, closed-trade results, broker listings and license checks from a JSON web
 * API, and maps each response into the app's data classes. Each public suspend method switches to
 * the IO dispatcher, builds a URL from baseUrl, gets the raw body from makeGetRequest and parses
 * it with org.json. Any exception is caught and returned as Result.failure instead of being
 * thrown, whether it comes from the network, a non-200 status or a missing or mistyped field. The
 * stored license key is read only by getSignals, so it only affects signal requests made after
 * setLicenseKey.
 */
package com.lansavik.livesignals.data

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class DefaultDataRepository : DataRepository {

    override var baseUrl: String = "https://signals.example"
        set(value) {
            // Trimming and dropping one trailing slash stops the joined paths from doubling the
            // separator: " api.host/ " becomes "api.host", and then "api.host/wp-json/...". Only
            // one slash is removed, so "api.host//" still keeps one.
            field = value.trim().removeSuffix("/")
        }

    /**
     * Null until setLicenseKey is called, and verifyLicense neither reads nor updates it.
     */
    private var licenseKey: String? = null

    override fun setLicenseKey(key: String) {
        // A key made only of whitespace trims to empty, and getSignals then treats it the same as
        // no key.
        this.licenseKey = key.trim()
    }

    override suspend fun getSignals(): Result<List<TradeSignal>> = withContext(Dispatchers.IO) {
        try {
            // The license key is only sent when one has been set
            val targetUrl = if (!licenseKey.isNullOrEmpty()) {
                "$baseUrl/wp-json/goldboss/v1/app/signals?license_key=${URLEncoder.encode(licenseKey ?: "", "UTF-8")}"
            } else {
                "$baseUrl/wp-json/goldboss/v1/app/signals"
            }
            
            val response = makeGetRequest(targetUrl)
            // The body must be a top-level JSON array. An object or malformed text throws
            // JSONException, which the catch turns into a failure result.
            val jsonArray = JSONArray(response)
            val signals = mutableListOf<TradeSignal>()

            // Every field is read with a strict getter, so a single entry with a missing key or a
            // wrong type fails the whole call. The bad entry is not skipped.
            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                signals.add(
                    TradeSignal(
                        id = obj.getInt("id"),
                        pair = obj.getString("pair"),
                        action = obj.getString("action"),
                        entry = obj.getString("entry"),
                        sl = obj.getString("sl"),
                        tp1 = obj.getString("tp1"),
                        tp2 = obj.getString("tp2"),
                        tp3 = obj.getString("tp3"),
                        status = obj.getString("status"),
                        statusText = obj.getString("status_text"),
                        statusColor = obj.getString("status_color"),
                        isLocked = obj.getBoolean("is_locked"),
                        timestamp = obj.getLong("timestamp"),
                        date = obj.getString("date")
                    )
                )
            }
            Result.success(signals)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getResults(): Result<ResultsPayload> = withContext(Dispatchers.IO) {
        try {
            val response = makeGetRequest("$baseUrl/wp-json/goldboss/v1/app/results")
            val rootObj = JSONObject(response)
            
            // The performance object is required. org.json's getInt truncates a decimal, so a
            // win_rate of 62.5 becomes 62.
            val perfObj = rootObj.getJSONObject("performance")
            val performance = PerformanceStats(
                winRate = perfObj.getInt("win_rate"),
                totalPips = perfObj.getInt("total_pips")
            )

            val resultsArray = rootObj.getJSONArray("results")
            val results = mutableListOf<TradeResult>()
            for (i in 0 until resultsArray.length()) {
                val obj = resultsArray.getJSONObject(i)
                results.add(
                    TradeResult(
                        id = obj.getInt("id"),
                        title = obj.getString("title"),
                        pair = obj.getString("pair"),
                        action = obj.getString("action"),
                        entry = obj.getString("entry"),
                        exit = obj.getString("exit"),
                        pips = obj.getInt("pips"),
                        pipsText = obj.getString("pips_text"),
                        isLoss = obj.getBoolean("is_loss"),
                        durationText = obj.getString("duration_text"),
                        timestamp = obj.getLong("timestamp"),
                        date = obj.getString("date")
                    )
                )
            }
            Result.success(ResultsPayload(performance, results))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getBrokers(): Result<List<RecommendedBroker>> = withContext(Dispatchers.IO) {
        try {
            val response = makeGetRequest("$baseUrl/wp-json/goldboss/v1/app/brokers")
            val jsonArray = JSONArray(response)
            val brokers = mutableListOf<RecommendedBroker>()

            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                brokers.add(
                    RecommendedBroker(
                        id = obj.getInt("id"),
                        name = obj.getString("name"),
                        description = obj.getString("description"),
                        brokerUrl = obj.getString("broker_url"),
                        color = obj.getString("color"),
                        logoUrl = obj.getString("logo_url")
                    )
                )
            }
            Result.success(brokers)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun verifyLicense(licenseKey: String): Result<LicenseValidationResult> = withContext(Dispatchers.IO) {
        try {
            // The key is trimmed here on its own, separately from setLicenseKey. URL-encoding
            // keeps characters such as & from breaking the query, and a space becomes "+".
            val response = makeGetRequest("$baseUrl/wp-json/goldboss/v1/app/verify-license?key=${URLEncoder.encode(licenseKey.trim(), "UTF-8")}")
            val obj = JSONObject(response)
            // valid is mandatory and throws if it is absent, while status and expiry fall back to
            // "invalid" and an empty string.
            val valid = obj.getBoolean("valid")
            val status = obj.optString("status", "invalid")
            val expiry = obj.optString("expiry", "")
            
            Result.success(
                LicenseValidationResult(
                    isValid = valid,
                    status = status,
                    expiry = expiry
                )
            )
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    private fun makeGetRequest(urlString: String): String {
        val url = URL(urlString)
        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "GET"
            // Both timeouts are in milliseconds, so connecting and each read wait at most 10
            // seconds before a SocketTimeoutException.
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            connection.setRequestProperty("Accept", "application/json")

            // Reading responseCode sends the request. Any status other than 200, including other
            // 2xx codes such as 204, is thrown, so no error body is ever parsed as data.
            val responseCode = connection.responseCode
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw Exception("HTTP error code: $responseCode")
            }

            // InputStreamReader without a charset uses the platform default. readLine drops line
            // terminators, so the lines are joined without them; JSON treats newlines between
            // tokens only as whitespace.
            val reader = BufferedReader(InputStreamReader(connection.inputStream))
            val response = StringBuilder()
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                response.append(line)
            }
            reader.close()
            return response.toString()
        } finally {
            // Releases the socket on every path, including a non-200 status or a failed read.
            connection.disconnect()
        }
    }
}
