/*
 * Serializable response whose id, action, timestamp and warning are all optional, defaulting to
 * null.
 */
package de.bridato.zeit

import kotlinx.serialization.Serializable

@Serializable
data class BuchungsAntwort(
    @Serializable(with = FlexIDSerializer::class)
    val id: FlexID? = null,
    val action: String? = null,
    val timestamp: String? = null,
    val warning: String? = null
)
