/*
 * Serializable holder for one document's data, name and type.
 */
package de.bridato.zeit

import kotlinx.serialization.Serializable

/**
 * Null defaults let any field be missing when decoding.
 */
@Serializable
data class DokumentInhalt(
    val file_data: String? = null,
    val file_name: String? = null,
    val file_type: String? = null
)
