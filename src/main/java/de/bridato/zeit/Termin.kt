/*
 * Holds one appointment record as decoded by kotlinx.serialization, with the id fields read
 * through FlexIDSerializer. Computed properties turn the raw strings into enums, a time range text
 * and a parsed date.
 */
package de.bridato.zeit

import java.time.LocalDate
import kotlinx.serialization.Serializable

@Serializable
data class Termin(
    @Serializable(with = FlexIDSerializer::class) val id: FlexID,
    @Serializable(with = FlexIDSerializer::class) val user_id: FlexID? = null,
    val title: String,
    val description: String? = null,
    val date: String,
    val start_time: String,
    val end_time: String,
    val appointment_type: String? = null,
    val status: String? = null,
    @Serializable(with = FlexIDSerializer::class) val created_by: FlexID? = null,
    val created_by_name: String? = null,
) {
    val art: TerminArt get() = TerminArt.aus(appointment_type)
    val zustand: TerminStatus get() = TerminStatus.aus(status)
    /** Wurde der Termin von jemand anderem als dem zugeordneten Nutzer erstellt? */
    val vonAnderen: Boolean
        get() {
            // Yields false unless both ids are present with non-null values; for example, values 5
            // and 7 give true.
            val c = created_by?.wert ?: return false
            val u = user_id?.wert ?: return false
            return c != u
        }
    /**
     * Joins the raw strings unchecked with an en dash, so "08:00" and "16:00" give "08:00–16:00".
     */
    val zeitraum: String get() = "$start_time–$end_time"
    val tag: LocalDate? get() = SDZeit.ausISO(date)
}
