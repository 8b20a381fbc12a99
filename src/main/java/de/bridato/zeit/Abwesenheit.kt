package de.bridato.zeit

import kotlinx.serialization.Serializable

/** Eine Abwesenheit mit Art, Zeitraum und Antragsstatus. */
@Serializable
data class Abwesenheit(
    @Serializable(with = FlexIDSerializer::class) val id: FlexID,
    val type: String,
    val start_date: String,
    val end_date: String,
    val status: String,
    val notes: String? = null,
    @Serializable(with = FlexNumSerializer::class) val days_count: FlexNum? = null,
) {
    /** Anzahl der Tage; 0, wenn keine Angabe vorliegt. */
    val tage: Int get() = days_count?.minuten ?: 0
    /**
     * Derived from the raw strings on every access; nothing is cached.
     */
    val art: AbwesenheitsArt get() = AbwesenheitsArt.aus(type)
    val zustand: AntragsStatus get() = AntragsStatus.aus(status)

    /** Kurze Zeitraum-Beschreibung; bei gleichem Start- und Enddatum nur ein Datum. */
    val zeitraum: String
        get() {
            val von = SDZeit.kurzesDatum(start_date)
            val bis = SDZeit.kurzesDatum(end_date)
            // Compared after formatting, so two raw dates that give the same short text show as a
            // single date.
            return if (von == bis) von else "$von – $bis"
        }
}
