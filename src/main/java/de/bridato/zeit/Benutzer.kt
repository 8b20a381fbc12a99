package de.bridato.zeit

import kotlinx.serialization.Serializable

/**
 * Every field except id has a null default, so serialized input that omits them still decodes.
 */
@Serializable
data class Benutzer(
    val id: FlexID,
    val email: String? = null,
    val first_name: String? = null,
    val last_name: String? = null,
    val role: String? = null,
    val gps_consent_given: Boolean? = null,
    val target_hours_source: String? = null,
    val vacation_days: FlexNum? = null,
    val vacation_days_used: FlexNum? = null,
    val vacation_days_planned: FlexNum? = null,
    val overtime_balance: FlexNum? = null,
    val group_ids: List<String>? = null
) {
    /**
     * Takes vacation_days.minuten minus vacation_days_used.minuten, counting a null value as 0,
     * and floors the result at 0; for example, 30 and 32 give 0.
     */
    val resturlaub: Int
        get() = maxOf(0, (vacation_days?.minuten ?: 0) - (vacation_days_used?.minuten ?: 0))

    val vorname: String
        get() = (first_name ?: "").trim()

    // "Vorname N." when both names are present; otherwise whichever name is available.
    val kurzName: String
        get() {
            val v = vorname
            val nachname = (last_name ?: "").trim()
            // A blank last name yields the trimmed first name alone, which may be empty.
            val initial = nachname.firstOrNull()?.toString() ?: return v
            // For example, "Anna" and "Berg" give "Anna B."; an empty first name returns the whole
            // last name.
            return if (v.isNotEmpty()) "$v $initial." else nachname
        }
}
