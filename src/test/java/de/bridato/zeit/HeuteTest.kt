/*
 * Tests the Heute tab against the stub server's adjustable clock. One test covers a full day of
 * clock-in, break, resume and clock-out. The one-time location question is answered no, and yes
 * with a simulated fix and a permission grant. A 401 during clock-in logs the user out.
 * StempelModell's gross, net and ring calculations are also checked without any UI.
 */
package de.bridato.zeit

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 6: Heute – Tagesstand, Stempeln, Standortfrage, Hinweis des Servers, Tageslog und Abschluss. */
class HeuteTest : AppTest() {

    @Test fun tagDurchstempelnNachStandortfrageOhneStandort() {
        angemeldetAls("anna@firma.de", "sonne123")
        // Fixing the server clock at 09:00 today makes booking times predictable; vorstellen then
        // moves it forward between taps.
        server.stelleUhr(LocalDate.now().atTime(9, 0))
        starteApp().use {
            warteAuf("Schicht 08:00–16:30")
            warteAuf("Soll 8:30 h")
            tippe("KOMMEN")
            warteAuf(text(R.string.gps_frage_titel))
            tippe(text(R.string.gps_nein))
            warteAuf(text(R.string.heute_live))
            assertEquals(GPSEinwilligung.Abgelehnt, Standort.einwilligung)
            // Die Frage kommt nur einmal: die nächsten Buchungen gehen ohne sie durch.
            server.vorstellen(Duration.ofMinutes(60))
            tippe(text(R.string.heute_pause))
            warteAuf(text(R.string.heute_weiter))
            server.vorstellen(Duration.ofMinutes(10))
            tippe(text(R.string.heute_weiter))
            warteAuf(text(R.string.heute_live))
            server.vorstellen(Duration.ofMinutes(360))
            tippe(text(R.string.heute_gehen))
            warteAuf(text(R.string.heute_erneut_kommen))
            // 7 h gearbeitet, nur 10 min Pause: der Server zieht 20 min ab und sagt es.
            warteAuf("Die gesetzliche Pause fehlte: 20 min wurden abgezogen.")
            // Clock-in at 09:00, a break from 10:00 to 10:10 and clock-out at 16:10 span 430 min.
            // With 20 min deducted, the pause totals 30 min, and 430 minus 30 gives 400 min, shown
            // as 6:40 h.
            warteAuf("09:00–16:10 · 6:40 h · 30 min Pause")
            warteAuf(text(R.string.buchung_pause_ende))
            val status = runBlocking { API.zeitStatus() }
            assertEquals(listOf("clock_in", "break_start", "break_end", "clock_out"), status.buchungen.map { it.action })
            // Declined consent sends no coordinates with the booking.
            assertNull(status.buchungen.first().latitude)
            assertEquals(false, runBlocking { API.ich() }.gps_consent_given)
        }
    }

    @Test fun jaZurStandortfrageSchicktDenFixMit() {
        angemeldetAls("anna@firma.de", "sonne123")
        // The fix is set before launch so it is available when the booking is made.
        shadowOf(ctx.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.52; longitude = 13.405; time = System.currentTimeMillis() })
        starteApp().use { szene ->
            tippe("KOMMEN")
            tippe(text(R.string.gps_ja))
            // Gestempelt wird erst nach der Antwort auf die Rechteanfrage des Systems.
            warteBis("Rechteanfrage") { var da = false; szene.onActivity { da = shadowOf(it).lastRequestedPermission != null }; da }
            szene.onActivity { a ->
                val anfrage = shadowOf(a).lastRequestedPermission
                // Grants the requested permissions and delivers the result to the activity, as the
                // system dialog would after the user allowed it.
                shadowOf(ctx as Application).grantPermissions(*anfrage.requestedPermissions)
                a.onRequestPermissionsResult(anfrage.requestCode, anfrage.requestedPermissions,
                    IntArray(anfrage.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
            }
            warteAuf(text(R.string.heute_live))
            val kommen = runBlocking { API.zeitStatus() }.buchungen.single()
            assertEquals(52.52, kommen.latitude!!, 1e-9)
            assertEquals(13.405, kommen.longitude!!, 1e-9)
            assertEquals(GPSEinwilligung.Erlaubt, Standort.einwilligung)
            assertEquals(true, runBlocking { API.ich() }.gps_consent_given)
        }
    }

    @Test fun abgelaufeneSitzungBeimStempelnMeldetAb() {
        angemeldetAls("anna@firma.de", "sonne123")
        // Setting consent beforehand keeps the location question from appearing, so KOMMEN books
        // at once.
        Standort.einwilligung = GPSEinwilligung.Abgelehnt
        starteApp().use {
            warteAuf("KOMMEN")
            // Waiting for the badge means the main frame's first refresh is done, so the 401 is
            // met by the clock-in call.
            warteAuf("2")
            server.meldeAlleAb()
            tippe("KOMMEN")
            warteAuf(text(R.string.login_anderer_server))
        }
    }

    @Test fun bruttoZaehltOffeneSpanneBisJetztNettoZiehtPauseAb() {
        val t = LocalDateTime.of(2026, 3, 2, 8, 0)
        fun buchung(aktion: String, zeit: LocalDateTime) =
            Buchung(FlexID(aktion), aktion, zeit.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")))
        val modell = StempelModell()
        modell.status = ZeitStatus(
            status = "working", break_minutes = FlexNum(30.0), target_minutes = FlexNum(480.0),
            entries = listOf(buchung("clock_in", t), buchung("break_start", t.plusHours(3)), buchung("break_end", t.plusMinutes(210))),
        )
        // Clock-in at 08:00 to now at 13:00:59 gives 300 min gross, with the seconds dropped; the
        // 11:00 to 11:30 break stays inside it. Net is 300 minus break_minutes 30, so 270, and the
        // ring shows 270/480, that is 0.5625.
        modell.jetzt = t.plusHours(5).plusSeconds(59)
        // Die Pause bleibt im Brutto und wird nur einmal abgezogen.
        assertEquals(300, modell.bruttoMinuten)
        assertEquals(270, modell.nettoMinuten)
        assertEquals(StempelModell.RingModus.Fortschritt(270.0 / 480), modell.ringModus)
        // Vor dem ersten Stempel wartet der Ring; ohne Soll bleibt nur die Spur.
        modell.status = ZeitStatus.leer
        assertEquals(StempelModell.RingModus.Wartet, modell.ringModus)
        // A finished day with no bookings takes its gross from gross_work_minutes.
        modell.status = ZeitStatus(status = "finished", gross_work_minutes = FlexNum(200.0))
        assertEquals(200, modell.bruttoMinuten)
        assertEquals(StempelModell.RingModus.NurSpur, modell.ringModus)
    }
}
