/*
 * Tests the documents tab. The timesheet for yesterday's month opens as a PDF through Android's
 * chooser, and a payslip's bytes match the stub file. An entry without a file shows a notice, and
 * a collapsed timesheet section stays collapsed after a second launch.
 */
package de.bridato.zeit

import android.content.Intent
import androidx.compose.ui.test.hasText
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

/** Job 12: Dokumente – Bereiche, Zuklappen über einen Neustart, Öffnen über die Auswahl von Android. */
class DokumenteTest : AppTest() {

    private fun oeffne(eintrag: String): Pair<Intent, ByteArray> {
        tippe(eintrag)
        return geoeffneteDatei()
    }

    @Test fun bereicheOeffnenUndZuklappenBleibtUeberNeustart() {
        angemeldetAls("anna@firma.de", "sonne123")
        // Yesterday's month, so on the first day of a month the label names the previous month; it
        // is the standalone German month name followed by the year.
        val monat = LocalDate.now().minusDays(1)
        val zettel = "${monat.month.getDisplayName(TextStyle.FULL_STANDALONE, Locale.GERMAN)} ${monat.year}"
        starteApp().use {
            tippe(text(R.string.tab_dokumente))
            warteAuf(text(R.string.dok_hinweis))

            val (pdf, pdfDaten) = oeffne(zettel)
            assertEquals("application/pdf", pdf.type)
            assertEquals("content", pdf.data!!.scheme)
            // The first four bytes are the PDF file signature.
            assertEquals("%PDF", pdfDaten.decodeToString(0, 4))

            val (_, lohn) = oeffne("Lohnabrechnung Oktober")
            assertArrayEquals("Lohnabrechnung Oktober\nBrutto: 3.200,00 EUR\n".toByteArray(), lohn)

            tippe("Erste-Hilfe-Nachweis")
            warteAuf(text(R.string.dok_keine_datei))

            tippe(text(R.string.dok_stundenzettel).uppercase())
            warteBis("zugeklappt") { regel.onAllNodes(hasText(zettel)).fetchSemanticsNodes().isEmpty() }
        }
        // A second launch in the same test checks that the collapsed state persisted; tapping the
        // header again shows the timesheet.
        starteApp().use {
            tippe(text(R.string.tab_dokumente))
            warteAuf("Arbeitsvertrag")
            assertEquals(0, regel.onAllNodes(hasText(zettel)).fetchSemanticsNodes().size)
            tippe(text(R.string.dok_stundenzettel).uppercase())
            warteAuf(zettel)
        }
    }
}
