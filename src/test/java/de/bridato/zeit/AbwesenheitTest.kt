/*
 * UI tests of the absence sheet opened from the Heute tab, run against the stub server as the
 * logged-in user Anna. They check the balance text and the listed requests, then withdraw the open
 * ones. They file a vacation and a Freizeitausgleich through Android's date picker. They also
 * check that an end date before the start moves the start with it, and that a server rejection
 * keeps the sheet open. Each test ends by reading the server through API to confirm what the
 * screen did.
 */
package de.bridato.zeit

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import java.time.DayOfWeek
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** Job 8: Abwesenheiten – Konto, eigene Anträge, Zurückziehen, neuer Antrag per Datumswähler. */
class AbwesenheitTest : AppTest() {

    /**
     * Starts tage days after today and steps one day at a time to the first date that is not a
     * Saturday or Sunday; if today plus eight is a Saturday, werktagAb(8) gives the Monday after
     * it.
     */
    private fun werktagAb(tage: Long) = generateSequence(LocalDate.now().plusDays(tage)) { it.plusDays(1) }
        .first { it.dayOfWeek != DayOfWeek.SATURDAY && it.dayOfWeek != DayOfWeek.SUNDAY }

    private fun oeffneBlatt() {
        tippe(text(R.string.heute_urlaub))
        warteAuf(text(R.string.abw_titel))
    }

    /** Sendet den Antrag; angenommen ist er, wenn sich das Antragsblatt schließt. */
    private fun sendeAntrag() {
        tippe(text(R.string.abw_senden))
        warteBis("Antragsblatt zu") { regel.onAllNodes(hasText(text(R.string.abw_art).uppercase())).fetchSemanticsNodes().isEmpty() }
    }

    /**
     * Only clickable nodes count, so the same words shown as plain text do not change the number
     * of buttons.
     */
    private fun zurueckziehenKnoepfe() = regel.onAllNodes(hasText(text(R.string.abw_zurueckziehen)) and hasClickAction())

    @Test fun zeigtKontoUndAntraegeUndZiehtEinenOffenenZurueck() {
        angemeldetAls("anna@firma.de", "sonne123")
        val ich = runBlocking { API.ich() }
        starteApp().use {
            oeffneBlatt()
            // The expected balance is formatted from the values API.ich() returns, so the test
            // follows the stub data instead of fixing numbers.
            warteAuf(text(R.string.abw_genommen, ich.vacation_days_used!!.minuten, ich.vacation_days!!.minuten))
            warteAuf(text(R.string.art_krankmeldung))
            warteAuf(text(R.string.art_freizeitausgleich))
            warteAuf("Familienbesuch")
            // Offen sind der Urlaub in 60 Tagen und der Freizeitausgleich; der Urlaub steht zuerst.
            warteBis("zwei offene Anträge") { zurueckziehenKnoepfe().fetchSemanticsNodes().size == 2 }
            zurueckziehenKnoepfe().onFirst().performClick()
            warteBis("einer zurückgezogen") { zurueckziehenKnoepfe().fetchSemanticsNodes().size == 1 }
            // After withdrawing the pending vacation, only the two approved absences remain on the
            // server.
            assertEquals(listOf("approved", "approved"), runBlocking { API.meineAbwesenheiten() }.map { it.status })
            zurueckziehenKnoepfe().onFirst().performClick()
            warteBis("beide zurückgezogen") { zurueckziehenKnoepfe().fetchSemanticsNodes().isEmpty() }
            // The second button belonged to the Freizeitausgleich, so its list is now empty.
            assertEquals(emptyList<Freizeitausgleich>(), runBlocking { API.meinFreizeitausgleich() })
        }
    }

    @Test fun neuerUrlaubUndFreizeitausgleichMitDemDatumswaehler() {
        angemeldetAls("anna@firma.de", "sonne123")
        val von = werktagAb(8)
        val frei = werktagAb(30)
        starteApp().use {
            oeffneBlatt()
            tippe(text(R.string.abw_antrag_stellen))
            waehleDatum(text(R.string.abw_von), von)
            waehleDatum(text(R.string.abw_bis), von.plusDays(1))
            schreibe(text(R.string.allg_optional), "Hochzeit")
            sendeAntrag()
            warteAuf("Hochzeit")
            tippe(text(R.string.abw_antrag_stellen))
            tippe(text(R.string.art_freizeit))
            waehleDatum(text(R.string.abw_von), frei)
            sendeAntrag()
            // The Freizeitausgleich has no note, so its entry is found by the short form of its
            // date.
            warteAuf(SDZeit.kurzesDatum(frei.toString()))
        }
        val urlaub = runBlocking { API.meineAbwesenheiten() }.single { it.notes == "Hochzeit" }
        assertEquals(listOf("vacation", von.toString(), von.plusDays(1).toString(), "pending"),
            listOf(urlaub.type, urlaub.start_date, urlaub.end_date, urlaub.status))
        // The new request is expected last, with one day in tage because only the start date was
        // picked.
        assertEquals(listOf(frei.toString()), runBlocking { API.meinFreizeitausgleich() }.last().tage)
    }

    @Test fun endeVorBeginnZiehtDenBeginnMitUndDieAblehnungDesServersBleibtStehen() {
        angemeldetAls("anna@firma.de", "sonne123")
        val tag = werktagAb(40)
        starteApp().use {
            oeffneBlatt()
            tippe(text(R.string.abw_antrag_stellen))
            tippe(text(R.string.art_freizeit))
            waehleDatum(text(R.string.abw_von), tag)
            // Ein Ende vor dem Beginn zieht den Beginn mit: beide Felder zeigen denselben Tag.
            waehleDatum(text(R.string.abw_bis), tag.minusDays(7))
            warteBis("Beginn mitgezogen") {
                regel.onAllNodes(hasText(SDZeit.kurzesDatum(tag.minusDays(7).toString()))).fetchSemanticsNodes().size == 2
            }
            // Fünf Werktage Freizeitausgleich: mehr Überstunden, als Anna hat.
            waehleDatum(text(R.string.abw_bis), tag.minusDays(1))
            tippe(text(R.string.abw_senden))
            warteAuf("Nicht genug Überstunden", teil = true)
            // The send button showing again means the sheet stayed open after the rejection.
            warteAuf(text(R.string.abw_senden))
        }
        // Still only one Freizeitausgleich on the server, so the rejected request added nothing.
        assertEquals(1, runBlocking { API.meinFreizeitausgleich() }.size)
    }
}
