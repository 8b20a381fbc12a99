/*
 * Calls the API directly, with no screen involved. One test files a swap request for tomorrow's
 * shift and reads back the swap list and the single group. Another expects the server's 400
 * message when the target is outside the shift's group. The last checks that after every session
 * is dropped, the groups call gives an empty list while other calls fail with 401 and the
 * signed-out text.
 */
package de.bridato.zeit

import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 13: Aufrufe, die noch kein Schirm macht – Schichttausch und eigene Gruppen. */
class SchnittstelleTest : AppTest() {

    @Test fun tauschAntragWirdGestelltUndGelistetGruppenGelesen() = runBlocking {
        angemeldetAls("anna@firma.de", "sonne123")
        val heute = LocalDate.now()
        // first() throws if the data holds no shift for tomorrow within the queried week.
        val schicht = API.schichten(heute.toString(), heute.plusDays(7).toString(), "1").first { it.tag == heute.plusDays(1) }
        val antrag = API.schichtTauschen(schicht.id.wert, "2", "Arzttermin")
        assertEquals("Ben Krüger", antrag.target_user_name)
        assertEquals(AntragsStatus.Offen, antrag.zustand)
        assertEquals(listOf(antrag.id), API.tauschAntraege().map { it.id })
        val gruppe = API.gruppen().single()
        assertEquals("Station 2", gruppe.name)
        assertEquals(3, gruppe.member_count?.minuten)
    }

    @Test fun tauschAusserhalbDerGruppeWirdMitDerMeldungDesServersAbgelehnt() = runBlocking {
        angemeldetAls("anna@firma.de", "sonne123")
        val fehler = runCatching { API.schichtTauschen("100", "3", "Urlaub") }.exceptionOrNull() as APIFehler
        assertEquals(400, fehler.code)
        assertEquals("Diese Person ist nicht in der Gruppe der Schicht.", fehler.klartext)
    }

    @Test fun gruppenSindNachAbgelaufenerSitzungLeerAndereAufrufeMelden401() = runBlocking {
        angemeldetAls("anna@firma.de", "sonne123")
        server.meldeAlleAb()
        assertTrue(API.gruppen().isEmpty())
        val fehler = runCatching { API.tauschAntraege() }.exceptionOrNull() as APIFehler
        assertEquals(401, fehler.code)
        assertEquals(text(R.string.fehler_geraet_abgemeldet), fehler.klartext)
    }
}
