package de.bridato.zeit

import java.time.LocalDateTime
import kotlinx.serialization.Serializable

/**
 * Ein einzelner Buchungs-Stempel des Tages (kommen, gehen, pause an/aus), wie ihn der Server
 * zurückgibt (`action`: "clock_in" | "clock_out" | "break_start" | "break_end").
 */
@Serializable
data class Buchung(
    @Serializable(with = FlexIDSerializer::class)
    val id: FlexID,
    val action: String,
    /** Serverzeit des Stempels, wird über [SDZeit.ausServerZeit] gelesen. */
    val timestamp: String,
    val date: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
) {
    /** Der Buchungszeitpunkt, aus der Serverzeit gelesen. */
    val zeitpunkt: LocalDateTime? get() = SDZeit.ausServerZeit(timestamp)

    /** "HH:mm", oder ein Gedankenstrich, wenn kein Zeitpunkt vorliegt. */
    val uhrzeit: String get() = zeitpunkt?.let { SDZeit.hhmm(it) } ?: "—"

    /** Anzeigetext des Stempels; unbekannte Aktionen bleiben unverändert. */
    val bezeichnung: String get() = when (action) {
        "clock_in" -> Texte.s(R.string.buchung_kommen)
        "clock_out" -> Texte.s(R.string.buchung_gehen)
        "break_start" -> Texte.s(R.string.buchung_pause)
        "break_end" -> Texte.s(R.string.buchung_pause_ende)
        else -> action
    }
}
