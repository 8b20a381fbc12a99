package de.bridato.zeit

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max

/** Zeit-Formatierung mit java.time und Locale. */
object SDZeit {
    private val sp: Locale get() = Locale.getDefault()

    /** Server-Zeitstempel in mehreren Formaten, sonst mit Offset; null wenn keins passt. */
    fun ausServerZeit(s: String): LocalDateTime? {
        // Fraction patterns need exactly 6 or 3 digits. Other lengths, or a trailing offset, fall
        // through to OffsetDateTime and then to ISO without offset.
        val muster = listOf(
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss.SSSSSS",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd HH:mm:ss",
        )
        for (m in muster) {
            try {
                return LocalDateTime.parse(s, DateTimeFormatter.ofPattern(m))
            } catch (e: Exception) {}
        }
        return try {
            // Converted to the device's zone: "2026-07-30T08:42:00Z" gives 10:42 in Berlin in summer.
            OffsetDateTime.parse(s).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime()
        } catch (e: Exception) {
            try { LocalDateTime.parse(s) } catch (e: Exception) { null }
        }
    }

    /** "2026-07-30" -> LocalDate */
    fun ausISO(s: String): LocalDate? = try {
        // Only the first 10 characters are parsed, so "2026-07-30T10:42:00" still yields
        // 2026-07-30.
        LocalDate.parse(s.take(10))
    } catch (e: Exception) {
        null
    }

    /** Uhrzeit, z. B. "10:42". */
    fun hhmm(d: LocalDateTime): String = d.format(DateTimeFormatter.ofPattern("HH:mm", sp))

    /** Minuten -> "H:MM", negative Werte als 0. */
    fun stundenMinuten(minuten: Int): String {
        val m = max(0, minuten)
        // Hours are not capped: 135 gives "2:15", 1500 gives "25:00".
        return "${m / 60}:${"%02d".format(sp, m % 60)}"
    }

    /** z. B. "Di, 30. Juli". */
    fun langesDatum(d: LocalDate): String {
        val wd = d.dayOfWeek.getDisplayName(TextStyle.SHORT, sp)
        val monat = d.month.getDisplayName(TextStyle.FULL, sp)
        return "$wd, ${d.dayOfMonth}. $monat"
    }

    /** "2026-07-30" -> "30.07.2026", sonst die Eingabe. */
    fun kurzesDatum(iso: String): String =
        ausISO(iso)?.format(DateTimeFormatter.ofPattern("dd.MM.yyyy", sp)) ?: iso

    /** LocalDate -> "2026-07-30". */
    fun isoDatum(d: LocalDate): String = d.toString()

    /** Saldo: "±0:00", "+0:30" oder "−2:15". */
    fun saldo(minuten: Int): String = when {
        minuten == 0 -> "±0:00"
        // Negative values use the Unicode minus sign, not a hyphen.
        minuten > 0 -> "+${stundenMinuten(minuten)}"
        else -> "−${stundenMinuten(abs(minuten))}"
    }

    /** Wochentag als 2-Buchstaben-Kürzel, z. B. "Do". */
    fun wochentagKurz(d: LocalDate): String =
        d.dayOfWeek.getDisplayName(TextStyle.SHORT, sp).take(2)

    /** Tag.Monat, z. B. "5.7.". */
    fun tagMonat(d: LocalDate): String = "${d.dayOfMonth}.${d.monthValue}."

    /** ISO-Daten von [von] bis [bis] einschließlich, max. 366. */
    fun tageZwischen(von: LocalDate, bis: LocalDate): List<String> {
        val liste = ArrayList<String>()
        var tag = von
        // If von is after bis the list is empty. The 366 cap covers a leap year.
        while (!tag.isAfter(bis) && liste.size < 366) {
            liste.add(isoDatum(tag))
            tag = tag.plusDays(1)
        }
        return liste
    }
}
