package de.bridato.zeit

/**
 * Status eines Antrags. `roh` ist der zugehörige Server-Wert;
 * unbekannte Werte werden in [aus] als [Offen] gelesen.
 */
enum class AntragsStatus(val roh: String, private val text: Int) {
    Offen("pending", R.string.status_offen),
    Genehmigt("approved", R.string.status_genehmigt),
    Abgelehnt("rejected", R.string.status_abgelehnt);

    val bezeichnung: String get() = Texte.s(text)

    companion object {
        // Exact, case-sensitive match; an unknown or empty value becomes Offen instead of
        // throwing.
        fun aus(wert: String) = entries.firstOrNull { it.roh == wert } ?: Offen
    }
}
