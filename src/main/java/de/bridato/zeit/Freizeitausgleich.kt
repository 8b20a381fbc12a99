/*
 * Wraps a serialized time-off request with null-safe views: missing dates become an empty list,
 * missing hours become 0.0, and the status string maps to AntragsStatus.
 */
package de.bridato.zeit

import kotlinx.serialization.Serializable

/** Freizeitausgleich-Antrag: Tage und Stunden mit Begründung und Status. */
@Serializable
data class Freizeitausgleich(
    val id: FlexID,
    val dates: List<String>? = null,
    val total_hours: FlexNum? = null,
    val reason: String? = null,
    val status: String = "pending",
    val created_at: String? = null,
) {
    val tage: List<String> get() = dates ?: emptyList()
    val stunden: Double get() = total_hours?.wert ?: 0.0
    val zustand: AntragsStatus get() = AntragsStatus.aus(status)

    /** Einheitlicher Zeitraum: Einzeltag → ein Datum, sonst „Start – Ende". */
    val zeitraum: String get() {
        val sp = tage.sorted()
        // An empty list returns the dash here, so the later last() call never runs on an empty
        // list.
        val a = sp.firstOrNull() ?: return "—"
        val b = sp.last()
        // If every entry is the same date, even a duplicate like two copies of one day, only a
        // single date is shown.
        return if (a == b) SDZeit.kurzesDatum(a) else "${SDZeit.kurzesDatum(a)} – ${SDZeit.kurzesDatum(b)}"
    }
}
