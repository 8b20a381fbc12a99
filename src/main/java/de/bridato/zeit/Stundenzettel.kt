/*
 * Serializable timesheet record with optional fields, from which a display title and a PDF file
 * name are derived.
 */
package de.bridato.zeit

import kotlinx.serialization.Serializable

@Serializable
data class Stundenzettel(
    val id: String,
    val month: FlexNum? = null,
    val year: FlexNum? = null,
    val month_name: String? = null,
    val total_work_minutes: FlexNum? = null,
    val total_target_minutes: FlexNum? = null,
    val overtime_minutes: FlexNum? = null,
    val status: String? = null,
    val created_at: String? = null,
) {
    val titel: String get() {
        val mn = (month_name ?: "").trim()
        val yr = year?.wert?.toInt()?.toString() ?: ""
        // Trimming removes the separating space when either part is missing; if both are missing,
        // the resource text is used instead.
        return ("$mn $yr").trim().ifEmpty { Texte.s(R.string.dok_stundenzettel) }
    }
    val dateiName: String get() = "Stundenzettel_${titel.replace(" ", "_")}.pdf"
}
