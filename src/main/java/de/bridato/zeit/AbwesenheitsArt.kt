/*
 * Pairs each absence type's raw string with a label that is read through Texte.s from the stored
 * resource id on every access.
 */
package de.bridato.zeit

enum class AbwesenheitsArt(val roh: String, private val text: Int) {
    Urlaub("vacation", R.string.art_urlaub),
    Krank("sick", R.string.art_krankmeldung),
    KindKrank("child_sick", R.string.art_kind_krank),
    Sonstige("other", R.string.art_abwesenheit);

    val bezeichnung: String get() = Texte.s(text)

    companion object {
        // Sonstige is left out here, so it only arises from unmatched raw values.
        val auswahl = listOf(Urlaub, Krank, KindKrank)

        // Unknown or missing raw values fall back to Sonstige
        fun aus(s: String?) = entries.firstOrNull { it.roh == s } ?: Sonstige
    }
}
