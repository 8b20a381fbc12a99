package de.bridato.zeit

import java.time.LocalDate
import kotlinx.serialization.Serializable

/** Eine Schicht eines Mitglieds. */
@Serializable
data class Schicht(
    val id: FlexID,
    val user_id: FlexID? = null,
    val date: String,
    val start_time: String,
    val end_time: String,
    val group_name: String? = null,
    val notes: String? = null,
    val status: String? = null,
) {
    /** Entwürfe (`status == "draft"`) sind noch nicht freigegeben; ohne Status gilt die Schicht als freigegeben. */
    val freigegeben: Boolean get() = (status ?: "released") != "draft"
    val tag: LocalDate? get() = SDZeit.ausISO(date)
    val zeitraum: String get() = "$start_time–$end_time"

    /** Dauer in Minuten; über Mitternacht umbrechend (22:00–02:00 = 4h), 0 bei unlesbaren Zeiten. */
    val dauerMinuten: Int get() {
        val start = parseMinuten(start_time) ?: return 0
        val end = parseMinuten(end_time) ?: return 0
        val diff = end - start
        // Example: 22:00–02:00 gives 120 − 1320 = −1200, plus 1440 = 240. Equal start and end give
        // 0, never 24h.
        return if (diff < 0) diff + 24 * 60 else diff
    }

    private fun parseMinuten(s: String): Int? {
        val teile = s.split(":")
        // Anything after the second part is ignored, so "08:30:15" gives 510. Hours and minutes
        // are not range-checked.
        if (teile.size < 2) return null
        val h = teile[0].toIntOrNull() ?: return null
        val m = teile[1].toIntOrNull() ?: return null
        return h * 60 + m
    }
}
