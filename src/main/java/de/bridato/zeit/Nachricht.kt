/*
 * Serializable message record that gives its nullable server fields non-null views and formats the
 * creation time as time of day for today, otherwise as day, month and time.
 */
package de.bridato.zeit

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.serialization.Serializable

/**
 * Ids decode through FlexIDSerializer; every field but id defaults to null, so absent keys still
 * decode.
 */
@Serializable
data class Nachricht(
    @Serializable(with = FlexIDSerializer::class) val id: FlexID,
    @Serializable(with = FlexIDSerializer::class) val sender_id: FlexID? = null,
    val sender_name: String? = null,
    @Serializable(with = FlexIDSerializer::class) val recipient_id: FlexID? = null,
    val recipient_name: String? = null,
    val subject: String? = null,
    val content: String? = null,
    val is_read: Boolean? = null,
    val created_at: String? = null,
    val priority: String? = null,
    val attachments: List<Anhang>? = null
) {
    val gelesen get() = is_read ?: false
    val anhaenge get() = attachments ?: emptyList()

    /**
     * Null when created_at is null; the string is parsed again on each access.
     */
    val zeitpunkt get() = created_at?.let { SDZeit.ausServerZeit(it) }

    /** Sinnvolles Datum (heute → Uhrzeit, sonst Datum) */
    val wann: String get() {
        val z = zeitpunkt ?: return ""
        val heute = LocalDate.now()
        // Example: a message from today shows "14:05", and one from another day shows "03.02.
        // 14:05".
        return z.format(DateTimeFormatter.ofPattern(
            if (z.toLocalDate() == heute) "HH:mm" else "dd.MM. HH:mm", Locale.getDefault()))
    }
}
