/*
 * Holds one broker entry with id, name, description, link, color string and logo URL.
 */
package com.lansavik.livesignals.data

data class RecommendedBroker(
    val id: Int,
    val name: String,
    val description: String,
    val brokerUrl: String,
    val color: String,
    val logoUrl: String
)
