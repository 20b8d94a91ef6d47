/*
 * Holds a license check outcome: a validity flag plus status and expiry text.
 */
package com.lansavik.livesignals.data

data class LicenseValidationResult(
    val isValid: Boolean,
    val status: String,
    val expiry: String
)
