/*
 * Holds one entry of the document store as serializable data and derives a display title and a
 * localized category label from its optional fields.
 */
package de.bridato.zeit

import kotlinx.serialization.Serializable

/**
 * Ein Eintrag im Dokumentenlager. `month` und die Dateiangaben sind optional.
 */
@Serializable
data class Dokument(
    val id: String,
    val category: String? = null,
    val name: String? = null,
    val description: String? = null,
    val file_name: String? = null,
    val file_type: String? = null,
    val file_size: FlexNum? = null,
    val month: String? = null,
    val created_at: String? = null,
    val has_file: Boolean? = null,
) {
    /**
     * Uses the trimmed name unless it is null or blank, then the trimmed file name, then the
     * generic dok_dokument text; for example, name "  " and file_name "scan.pdf" give "scan.pdf".
     */
    val titel: String
        get() = name?.trim().orEmpty().ifEmpty {
            // orEmpty turns a null file name into an empty string, so ifEmpty also reaches the
            // fallback text in that case.
            file_name?.trim().orEmpty().ifEmpty { Texte.s(R.string.dok_dokument) }
        }

    // Bezeichnung des Bereichs; unbekannte Bereiche fallen auf dok_sonstiges zurück.
    val bereich: String get() = when (category) {
        "payslip" -> Texte.s(R.string.dok_lohnabrechnung)
        "contract" -> Texte.s(R.string.dok_arbeitsvertrag)
        "sick_note" -> Texte.s(R.string.dok_krankmeldung)
        "certificate" -> Texte.s(R.string.dok_nachweis)
        else -> Texte.s(R.string.dok_sonstiges)
    }
}
