/*
 * Holds a serializable work-time status and exposes its nullable server fields through getters
 * that fill in defaults.
 */
package de.bridato.zeit

import kotlinx.serialization.Serializable

@Serializable
data class ZeitStatus(
    val status: String = "not_started",
    val last_action: String? = null,
    val last_timestamp: String? = null,
    val gross_work_minutes: FlexNum? = null,
    val net_work_minutes: FlexNum? = null,
    val break_minutes: FlexNum? = null,
    val target_minutes: FlexNum? = null,
    val shift_start: String? = null,
    val shift_end: String? = null,
    val entries: List<Buchung>? = null
) {
    companion object {
        /**
         * Empty status with an empty entry list rather than null, so its status stays
         * "not_started".
         */
        val leer = ZeitStatus(entries = emptyList())
    }

    /**
     * Recomputed from the raw status string on every access.
     */
    val zustand: StempelStatus get() = StempelStatus.aus(status)
    /**
     * Missing entries read as an empty list.
     */
    val buchungen: List<Buchung> get() = entries ?: emptyList()

    /** Soll-Arbeitszeit in Minuten, 0 wenn unbekannt. */
    val sollMinuten: Int get() = target_minutes?.minuten ?: 0

    /** Pause in Minuten, 0 wenn unbekannt. */
    val pausenMinuten: Int get() = break_minutes?.minuten ?: 0

    /** Server-Wert für Ist-Minuten, 0 wenn unbekannt. */
    val nettoMinutenServer: Int get() = net_work_minutes?.minuten ?: 0

    /**
     * Joins start and end with an en dash, e.g. "08:00" and "16:30" give "08:00–16:30"; null if
     * either is null or empty.
     */
    val schichtText: String?
        get() {
            val s = shift_start.orEmpty()
            val e = shift_end.orEmpty()
            return if (s.isNotEmpty() && e.isNotEmpty()) "$s–$e" else null
        }
}
