/*
 * Holds one shift swap or hand-off request within a group as a serializable record. Every field
 * except the ID is optional, and the status is kept as the raw string received.
 */
package de.bridato.zeit

import kotlinx.serialization.Serializable

/** Ein Tausch-/Abgebe-Antrag in der Gruppe. */
@Serializable
data class SchichtTausch(
    @Serializable(with = FlexIDSerializer::class) val id: FlexID,
    @Serializable(with = FlexIDSerializer::class) val shift_id: FlexID? = null,
    val requester_name: String? = null,
    val target_user_name: String? = null,
    val original_date: String? = null,
    val original_time: String? = null,
    val group_name: String? = null,
    val reason: String? = null,
    val status: String = "pending"
) {
    /**
     * Recomputed from the raw status string on every read, so it always reflects the current
     * status value.
     */
    val zustand: AntragsStatus get() = AntragsStatus.aus(status)
}
