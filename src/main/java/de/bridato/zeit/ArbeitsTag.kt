package de.bridato.zeit

import java.time.LocalDate
import kotlinx.serialization.Serializable

/**
 * Ein Eintrag in der Zeiten-Liste.
 * Außer `date` sind alle Felder optional.
 */
@Serializable
data class ArbeitsTag(
    val date: String,
    val clock_in: String? = null,
    val clock_out: String? = null,
    val gross_work_minutes: FlexNum? = null,
    val auto_break_minutes: FlexNum? = null,
    val net_work_minutes: FlexNum? = null,
    val target_minutes: FlexNum? = null,
    val overtime_minutes: FlexNum? = null,
) {
    /** Netto-Arbeitsminuten an diesem Tag. */
    val netto: Int get() = net_work_minutes?.minuten ?: 0

    /** Soll-Minuten an diesem Tag. */
    val soll: Int get() = target_minutes?.minuten ?: 0

    /** Automatische Pause in Minuten. */
    val pause: Int get() = auto_break_minutes?.minuten ?: 0

    /** Überstunden-Minuten; ohne overtime_minutes gleich Netto - Soll. */
    val differenz: Int get() = overtime_minutes?.minuten ?: (netto - soll)

    /** Von–Bis-Spanne; fehlt das Ende, folgt der Text für "offen", ohne Beginn "—". */
    val spanne: String
        get() {
            // A missing time stays null; a present one is converted from server time, then
            // formatted as hh:mm.
            val ein = clock_in?.let(SDZeit::ausServerZeit)?.let(SDZeit::hhmm)
            val aus = clock_out?.let(SDZeit::ausServerZeit)?.let(SDZeit::hhmm)
            // The start decides the shape: an end time without a start shows only the dash.
            return when {
                ein != null && aus != null -> "$ein–$aus"
                ein != null -> "$ein–${Texte.s(R.string.zeiten_offen)}"
                else -> "—"
            }
        }

    /**
     * Parsed from date anew on every access, not cached.
     */
    val tag: LocalDate? get() = SDZeit.ausISO(date)
}
