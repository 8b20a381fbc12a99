/*
 * Carries an optional version string decoded via kotlinx.serialization.
 */
package de.bridato.zeit

import kotlinx.serialization.Serializable

/**
 * A missing version key decodes to null through the default.
 */
@Serializable
data class VersionsAntwort(val version: String? = null)
