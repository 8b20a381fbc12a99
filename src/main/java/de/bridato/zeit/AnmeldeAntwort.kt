/*
 * Pairs a token string with a Benutzer, made serializable as one object by kotlinx.serialization.
 */
package de.bridato.zeit

import kotlinx.serialization.Serializable

@Serializable
data class AnmeldeAntwort(
    val token: String,
    val user: Benutzer,
)
