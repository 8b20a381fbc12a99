package de.bridato.zeit

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.time.Duration
import java.time.LocalDateTime
import kotlin.math.max

/** Quelle der Wahrheit für Heute: der Server-Zeitstatus, kein lokaler
 *  Buchungsspeicher. */
class StempelModell {
    /** Bei 401 vom Server aufgerufen. */
    var beiAbmeldung: (() -> Unit)? = null
    var status by mutableStateOf(ZeitStatus.leer)
    var ersterAbruf by mutableStateOf(true)
    var fehler by mutableStateOf<String?>(null)
    var technisch by mutableStateOf<String?>(null)
    var serverHinweis by mutableStateOf<String?>(null)
    var aktionLaeuft by mutableStateOf(false)
    /** Nur für das Live-Hochzählen. */
    var jetzt by mutableStateOf(LocalDateTime.now())
    /**
     * Starting at MIN makes the first ladeFallsAelterAls call always reload.
     */
    private var letzterAbruf = LocalDateTime.MIN

    suspend fun lade(zeigeFehler: Boolean = true) {
        try {
            status = API.zeitStatus()
            letzterAbruf = LocalDateTime.now()
            jetzt = LocalDateTime.now()
            if (zeigeFehler) {
                fehler = null
                technisch = null
            }
        } catch (e: APIFehler) {
            // A 401 triggers logout even on a silent reload, where no error text is shown.
            if (e.code == 401) beiAbmeldung?.invoke()
            if (zeigeFehler) {
                fehler = e.klartext
                technisch = e.technisch
            }
        } catch (e: Exception) {
            if (zeigeFehler) fehler = Texte.s(R.string.heute_stand_fehler)
        }
        ersterAbruf = false // auch nach einem Abruf-Fehler
    }

    /** Lädt still nach, wenn der letzte Abruf älter als [sekunden] ist. */
    suspend fun ladeFallsAelterAls(sekunden: Long) {
        if (Duration.between(letzterAbruf, LocalDateTime.now()).seconds > sekunden) lade(zeigeFehler = false)
    }

    suspend fun stempeln(aktion: String, ort: Ortsangabe?) {
        // Blocks a second call until this one has reset aktionLaeuft at the end.
        if (aktionLaeuft) return // Doppeltipp wird verworfen
        aktionLaeuft = true
        fehler = null
        technisch = null
        serverHinweis = null
        try {
            val antwort = API.stempeln(aktion, ort?.breite, ort?.laenge)
            serverHinweis = antwort.warning // gehört zur Buchung → bleibt bis zur nächsten
            lade()
        } catch (e: APIFehler) {
            fehler = e.klartext
            technisch = e.technisch
            if (e.code == 401) beiAbmeldung?.invoke()
            // Server hat mit Fehlercode geantwortet: nicht raten, sondern den
            // echten Stand nachladen (nach 401 ist schon abgemeldet).
            if (e.code != null && e.code != 401) lade(zeigeFehler = false)
        } catch (e: Exception) {
            fehler = Texte.s(R.string.heute_buchung_fehler)
        }
        aktionLaeuft = false
    }

    // --- Abgeleitetes (Zeigebild, keine Wahrheit) ---

    /** Brutto-Minuten aus den Serverbuchungen; ein offenes Intervall läuft
     *  bis [jetzt]. Ohne Buchungen gilt der Serverwert. */
    val bruttoMinuten: Int
        get() {
            val b = status.buchungen
            // With no bookings at all, the server's gross value is used, or 0 if it is missing.
            if (b.isEmpty()) return status.gross_work_minutes?.minuten ?: 0
            var arbeit = 0L
            var offen: LocalDateTime? = null
            for (buchung in b) {
                // Bookings without a time are skipped and neither open nor close an interval.
                val z = buchung.zeitpunkt ?: continue
                // Breaks stay inside the span: gross runs from Kommen to Gehen, and nettoMinuten
                // takes the server's break minutes off once.
                when (buchung.action) {
                    "clock_in" -> offen = z
                    "clock_out" -> {
                        // Only a clock_out that closes an open interval adds time; one with nothing
                        // open is ignored. Negative spans from out-of-order times count as zero.
                        offen?.let { arbeit += max(0L, Duration.between(it, z).seconds); offen = null }
                    }
                }
            }
            // An interval still open at the end keeps counting up to jetzt, so the figure grows
            // with each tick of jetzt.
            offen?.let { arbeit += max(0L, Duration.between(it, jetzt).seconds) }
            // Seconds are cut to whole minutes, e.g. 119 s gives 1 minute.
            return (arbeit / 60).toInt()
        }

    /**
     * Net is clamped at zero, e.g. 30 gross minus 45 break gives 0, not -15.
     */
    val nettoMinuten: Int get() = max(0, bruttoMinuten - status.pausenMinuten)

    sealed interface RingModus {
        data object Wartet : RingModus            // noch nicht angefangen
        data object NurSpur : RingModus           // kein Soll-Wert gemeldet
        data class Fortschritt(val faktor: Double) : RingModus // faktor 0…1+
    }

    val ringModus: RingModus get() = when (status.zustand) {
        StempelStatus.NichtBegonnen -> RingModus.Wartet
        else -> {
            val soll = status.sollMinuten
            // A faktor above 1 means overtime, e.g. 540 net against 480 target gives 1.125.
            if (soll <= 0) RingModus.NurSpur
            else RingModus.Fortschritt(nettoMinuten.toDouble() / soll)
        }
    }

    /** Zeile mit dem Zeitpunkt der letzten zum Zustand passenden Buchung. */
    val seitZeile: String? get() = when (status.zustand) {
        StempelStatus.Pause -> status.buchungen.lastOrNull { it.action == "break_start" }?.zeitpunkt
            ?.let { Texte.s(R.string.heute_pause_seit, SDZeit.hhmm(it)) }
        StempelStatus.Feierabend -> status.buchungen.lastOrNull { it.action == "clock_out" }?.zeitpunkt
            ?.let { Texte.s(R.string.heute_gehen_um, SDZeit.hhmm(it)) }
        else -> status.buchungen.lastOrNull { it.action == "clock_in" }?.zeitpunkt
            ?.let { Texte.s(R.string.heute_seit_kommen, SDZeit.hhmm(it)) }
    }

    /** Soll-Minuten als Stunden:Minuten. */
    val sollText: String get() = SDZeit.stundenMinuten(status.sollMinuten)
}
