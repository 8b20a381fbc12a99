/*
 * Holds a serializable recipient and derives its display name and localized role label again on
 * each access.
 */
package de.bridato.zeit

import kotlinx.serialization.Serializable

/** Ein Empfaenger mit optionalem Vor-/Nachnamen und Rolle. */
@Serializable
data class Empfaenger(
    val id: FlexID,
    val first_name: String? = null,
    val last_name: String? = null,
    val role: String? = null,
) {
    /**
     * A missing part leaves a stray space that trim removes, and when both parts are missing the
     * result is the unknown text.
     */
    val name: String get() = "${first_name ?: ""} ${last_name ?: ""}".trim().ifEmpty { Texte.s(R.string.allg_unbekannt) }
    val rolle: String get() = when (role) {
        "group_leader" -> Texte.s(R.string.rolle_gruppenleitung)
        "admin" -> Texte.s(R.string.rolle_admin)
        else -> role ?: ""
    }
}
