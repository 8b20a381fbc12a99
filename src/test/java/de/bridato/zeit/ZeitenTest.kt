/*
 * Tests the times tab and the SDZeit formatting it uses. The UI test takes 400 days of history
 * from the API, picks the newest year with a clock-in, selects it through the year menu and checks
 * that year's net total and balance. It then opens and closes the newest month and walks to the
 * empty year before the oldest one and back. The plain tests pin the sign and hour formats and the
 * server timestamp forms accepted by SDZeit.ausServerZeit.
 */
package de.bridato.zeit

import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onSiblings
import androidx.compose.ui.test.performClick
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.TextStyle
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Job 10: Zeiten – Jahr per Menü und Pfeil, Jahressummen, Monatskarten auf- und zuklappen. */
class ZeitenTest : AppTest() {

    /** Die Knöpfe neben der Jahreszahl: Pfeil zurück, Jahresmenü, Pfeil vor. */
    private fun jahresKnopf(jahr: Int, nr: Int) =
        regel.onNodeWithText(text(R.string.zeiten_jahr).uppercase()).onSiblings().filter(hasClickAction())[nr].also { warteAuf("$jahr") }

    @Test fun jahrWaehlenSummenSehenUndMonatAufUndZuklappen() {
        angemeldetAls("anna@firma.de", "sonne123")
        // Days without a clock-in are dropped, so the years, totals and newest day cover only
        // worked days.
        val gearbeitet = runBlocking { API.verlauf(400) }.filter { it.clock_in != null }
        val jahr = gearbeitet.maxOf { it.tag!!.year }
        val aeltestes = gearbeitet.minOf { it.tag!!.year }
        val tage = gearbeitet.filter { it.tag!!.year == jahr }
        val neuester = tage.maxOf { it.tag!! }
        starteApp().use {
            tippe(text(R.string.tab_zeiten))
            // The menu button is found next to the current calendar year, which the tab must show
            // when it opens.
            jahresKnopf(LocalDate.now().year, 1).performClick()
            tippe("$jahr")
            // The year's net minutes and the sum of the daily differences must appear, formatted
            // the same way the screen formats them.
            warteAuf(SDZeit.stundenMinuten(tage.sumOf { it.netto }) + " h")
            warteAuf(SDZeit.saldo(tage.sumOf { it.differenz }))

            val monat = neuester.month.getDisplayName(TextStyle.FULL_STANDALONE, Locale.GERMAN)
            tippe(monat)
            warteAuf(SDZeit.tagMonat(neuester))
            warteAuf("07:55–16:55")
            tippe(monat)
            warteBis("Monat zu") { regel.onAllNodes(hasText(SDZeit.tagMonat(neuester))).fetchSemanticsNodes().isEmpty() }

            // Vor dem ältesten Jahr mit Daten liegt ein leeres; der Pfeil vor führt zurück.
            jahresKnopf(jahr, 1).performClick()
            tippe("$aeltestes")
            // From the oldest year, the back arrow leads to the year before it, which has no data
            // and shows the empty text.
            jahresKnopf(aeltestes, 0).performClick()
            warteAuf(text(R.string.zeiten_leer, aeltestes - 1))
            jahresKnopf(aeltestes - 1, 2).performClick()
            warteAuf(text(R.string.zeiten_monate).uppercase())
            warteBis("Monatskarten da") { regel.onAllNodes(hasText(text(R.string.zeiten_leer, aeltestes - 1))).fetchSemanticsNodes().isEmpty() }
        }
    }

    @Test fun saldoUndStundenFormat() {
        // Zero is shown with ±, positive values with +, and negative values with the minus sign −,
        // not a hyphen. stundenMinuten lets hours go past 24 (1500 gives 25:00) and turns
        // negatives into 0:00.
        assertEquals("±0:00", SDZeit.saldo(0))
        assertEquals("+0:30", SDZeit.saldo(30))
        assertEquals("−2:15", SDZeit.saldo(-135))
        assertEquals("25:00", SDZeit.stundenMinuten(1500))
        assertEquals("0:00", SDZeit.stundenMinuten(-5))
    }

    @Test fun serverZeitenInAllenFormatenUndDieSpanneDesTages() {
        Texte.start(ctx)
        val erwartet = LocalDateTime.of(2026, 7, 30, 10, 42)
        // Accepted forms are plain, with micro- or milliseconds, with a space instead of T, and
        // with the system zone's offset appended. withNano(0) drops the fraction before comparing,
        // and a dotted German date gives null.
        for (s in listOf("2026-07-30T10:42:00", "2026-07-30T10:42:00.123456", "2026-07-30T10:42:00.123",
                "2026-07-30 10:42:00", "2026-07-30T10:42:00" + ZoneId.systemDefault().rules.getOffset(erwartet)))
            assertEquals(s, erwartet, SDZeit.ausServerZeit(s)?.withNano(0))
        assertNull(SDZeit.ausServerZeit("30.07.2026 10:42"))
        // A day with only a clock-in shows its start and the open text; a day without a clock-in
        // shows a dash.
        assertEquals("10:42–${text(R.string.zeiten_offen)}", ArbeitsTag("2026-07-30", clock_in = "2026-07-30T10:42:00").spanne)
        assertEquals("—", ArbeitsTag("2026-07-30", clock_out = "2026-07-30T16:00:00").spanne)
        // Ohne overtime_minutes ist die Differenz Netto minus Soll.
        assertEquals(-60, ArbeitsTag("2026-07-30", net_work_minutes = FlexNum(420.0), target_minutes = FlexNum(480.0)).differenz)
    }
}
