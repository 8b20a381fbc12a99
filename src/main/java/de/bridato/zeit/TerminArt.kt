/*
 * Maps the raw appointment type to a variant and its localized label.
 */
package de.bridato.zeit

/** Termin-Art: shift/meeting/training/other. */
enum class TerminArt(val roh: String, private val text: Int) {
    Schicht("shift", R.string.termin_schicht),
    Besprechung("meeting", R.string.termin_besprechung),
    Schulung("training", R.string.termin_schulung),
    Sonstiges("other", R.string.termin_sonstiges);

    val bezeichnung: String get() = Texte.s(text)

    companion object {
        // Matches exactly; null or an unknown value such as "vacation" falls back to Sonstiges.
        fun aus(s: String?): TerminArt = entries.firstOrNull { it.roh == s } ?: Sonstiges
    }
}
