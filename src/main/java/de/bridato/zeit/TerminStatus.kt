/*
 * Maps the raw status string to a variant and its localized label.
 */
package de.bridato.zeit

/** Termin-Status: pending/confirmed/rejected, zusätzlich pending_admin (wartet auf Leitung). */
enum class TerminStatus(val roh: String, private val text: Int) {
    Offen("pending", R.string.termin_bitte_bestaetigen),
    WartetAufLeitung("pending_admin", R.string.termin_wartet),
    Bestaetigt("confirmed", R.string.termin_bestaetigt),
    Abgelehnt("rejected", R.string.termin_abgelehnt);

    val bezeichnung: String get() = Texte.s(text)

    companion object {
        // Matches exactly; null or an unknown value falls back to Bestaetigt, not Offen, so a
        // record without a status counts as confirmed.
        fun aus(s: String?): TerminStatus = entries.firstOrNull { it.roh == s } ?: Bestaetigt
    }
}
