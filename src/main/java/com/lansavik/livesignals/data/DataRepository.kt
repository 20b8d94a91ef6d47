/*
 * Contract for the app's data: a settable base URL and license key, with suspend calls that each
 * return a Result.
 */
package com.lansavik.livesignals.data

interface DataRepository {
    var baseUrl: String
    fun setLicenseKey(key: String)

    suspend fun verifyLicense(licenseKey: String): Result<LicenseValidationResult>
    suspend fun getSignals(): Result<List<TradeSignal>>
    suspend fun getResults(): Result<ResultsPayload>
    suspend fun getBrokers(): Result<List<RecommendedBroker>>
}
