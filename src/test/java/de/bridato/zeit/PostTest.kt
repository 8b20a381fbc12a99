/*
 * Tests the messages tab with UI and model tests. The UI test reads a conversation and sees the
 * unread badge drop, replies with a file chosen through a simulated activity result, opens that
 * attachment, writes a new message and deletes a whole conversation. Each UI step is confirmed on
 * the server through API calls, not only on screen. The plain tests check how NachrichtenModell
 * groups messages and counts unread ones, the type and size limits of API.ladeAnhangHoch, and that
 * an empty reply is never sent.
 */
package de.bridato.zeit

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.core.content.FileProvider
import java.io.File
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Job 11: Post – lesen, mit Anhang antworten, Anhang öffnen, neu schreiben, Unterhaltung löschen. */
class PostTest : AppTest() {

    /**
     * Counts matches without asserting, so warteBis can poll until a count reaches a given value,
     * including zero.
     */
    private fun anzahl(text: String) = regel.onAllNodes(hasText(text)).fetchSemanticsNodes().size

    /** Im zuletzt geöffneten Fenster antippen, wenn derselbe Text auch dahinter steht. */
    private fun tippeOben(text: String) = regel.onAllNodes(hasText(text) and hasClickAction()).onLast().performClick()

    @Test fun lesenAntwortenMitAnhangNeuSchreibenUndLoeschen() {
        angemeldetAls("anna@firma.de", "sonne123")
        // The fixed seed gives the same 20,000 bytes on every run, so the opened attachment can be
        // compared byte for byte.
        val original = Random(7).nextBytes(20_000)
        val datei = File(ctx.cacheDir, "anhaenge/bericht.pdf").apply { parentFile!!.mkdirs(); writeBytes(original) }
        // Turns the cached file into a content Uri like one a file picker would return.
        val quelle = FileProvider.getUriForFile(ctx, "de.bridato.zeit.dateien", datei)
        starteApp().use { szenario ->
            tippe(text(R.string.tab_post))
            // At the start, two conversations each carry the label for one new message.
            warteBis("zwei Unterhaltungen mit Neuem") { anzahl(text(R.string.post_x_neu, 1)) == 2 }

            tippe("Clara Vogt")
            warteAuf("Bitte melde dich bis Freitag für die Fortbildung an.")
            // Opening the conversation marks its message read, so the server's unread count falls
            // to 1.
            warteBis("gelesen") { runBlocking { API.ungeleseneAnzahl() } == 1 }
            // The tab badge is checked as a clickable node that holds both the tab label and "1";
            // exactly one such node must exist.
            warteBis("Abzeichen folgt im Post-Reiter") {
                regel.onAllNodes(hasClickAction() and hasText(text(R.string.tab_post)) and hasText("1")).fetchSemanticsNodes().size == 1
            }

            regel.onNode(hasContentDescription(text(R.string.anhang)) and hasClickAction()).performClick()
            tippe(text(R.string.anhang_datei))
            // Robolectric records the picker intent instead of showing a chooser. The test takes
            // that intent and answers it with RESULT_OK and the file Uri, as if the user had
            // picked the file.
            szenario.onActivity { a ->
                val auswahl = shadowOf(a).nextStartedActivityForResult
                shadowOf(a).receiveResult(auswahl.intent, Activity.RESULT_OK, Intent().setData(quelle))
            }
            warteAuf("bericht.pdf")
            schreibe(text(R.string.post_nachricht_platzhalter), "Anbei der Bericht")
            regel.onNode(hasContentDescription("Senden")).performClick()
            warteBis("Antwort beim Server") { runBlocking { API.nachrichten() }.any { it.content == "Anbei der Bericht" } }
            tippe("bericht.pdf")
            // The opened file must arrive as an ACTION_VIEW intent whose bytes equal the original,
            // so upload and download together leave the file unchanged.
            val (ansehen, daten) = geoeffneteDatei()
            assertEquals(Intent.ACTION_VIEW, ansehen.action)
            assertArrayEquals(original, daten)
            regel.onNode(hasContentDescription(text(R.string.allg_abbrechen))).performClick()
            warteBis("ein Neues weniger") { anzahl(text(R.string.post_x_neu, 1)) == 1 }

            tippe(text(R.string.post_neu))
            // The recipient name can also appear behind the open sheet, so the last clickable
            // match is the one tapped.
            tippeOben("Daniel Roth")
            schreibe(text(R.string.post_betreff_platzhalter), "Dienstplan Januar")
            schreibe(text(R.string.post_nachricht_platzhalter), "Kann ich am 3. tauschen?")
            tippe(text(R.string.allg_senden))
            // The compose sheet counts as closed once its uppercase recipient header is gone.
            warteBis("Verfassen-Blatt zu") { anzahl(text(R.string.post_an).uppercase()) == 0 }
            warteAuf("Kann ich am 3. tauschen?")
            assertEquals("Dienstplan Januar", runBlocking { API.nachrichten() }.last().subject)
            // The message just sent must be the last one the server lists, carrying the chosen
            // subject and recipient id "4".
            assertEquals("4", runBlocking { API.nachrichten() }.last().recipient_id?.wert)

            regel.onNode(hasText("Clara Vogt") and hasClickAction()).performTouchInput { longClick() }
            warteAuf(text(R.string.post_loeschen_titel))
            tippe(text(R.string.allg_loeschen))
            warteBis("Unterhaltung weg") { anzahl("Clara Vogt") == 0 }
            // No message involving id "3" may remain in either direction, so deleting the
            // conversation removes sent and received messages alike.
            assertFalse(runBlocking { API.nachrichten() }.any { it.sender_id?.wert == "3" || it.recipient_id?.wert == "3" })
        }
    }

    /**
     * The worked case has a and d from 3 and unread, b sent by "1" to 3, and c from 4 and already
     * read. Conversations are ordered by their newest message, so 4 (2 March) comes before 3 (1
     * March, 10:00). Inside a conversation the order is d, which has no time, then a, then b. The
     * unread count covers only incoming unread messages, a and d, giving 2 overall and 0 and 2 per
     * conversation.
     */
    @Test fun unterhaltungenNachGegenueberNeuesteZuerstUngelesenNurEingehend() {
        Texte.start(ctx)
        fun n(id: String, von: String, an: String, zeit: String?, gelesen: Boolean) = Nachricht(FlexID(id), FlexID(von),
            "Name $von", FlexID(an), "Name $an", content = id, is_read = gelesen, created_at = zeit)
        val modell = NachrichtenModell().apply { ichID = "1" }
        modell.nachrichten = listOf(
            n("a", "3", "1", "2026-03-01T09:00:00", false),
            n("b", "1", "3", "2026-03-01T10:00:00", false),
            n("c", "4", "1", "2026-03-02T08:00:00", true),
            n("d", "3", "1", null, false),
        )
        assertEquals(listOf("4", "3"), modell.unterhaltungen.map { it.partnerID })
        assertEquals(listOf("d", "a", "b"), modell.unterhaltungen[1].nachrichten.map { it.content })
        assertEquals("Name 3", modell.unterhaltungen[1].partnerName)
        // Die eigene, ungelesene Antwort zählt nicht.
        assertEquals(2, modell.ungelesen)
        assertEquals(listOf(0, 2), modell.unterhaltungen.map { modell.ungelesenIn(it) })
    }

    /**
     * A name without a dot gets the no-extension text, and the extension check ignores case:
     * Setup.EXE is reported as .exe, while Genau.PDF is accepted and keeps its name.
     * API.anhangMaxBytes is the limit itself: one byte more is refused with the text formatted as
     * "10,0 MB", and exactly the limit is accepted.
     */
    @Test fun anhaengeNurMitErlaubterEndungUndBisZehnMegabyte() = runBlocking {
        angemeldetAls("anna@firma.de", "sonne123")
        fun abgelehnt(daten: ByteArray, name: String) =
            (runCatching { runBlocking { API.ladeAnhangHoch(daten, name, "application/octet-stream") } }.exceptionOrNull() as APIFehler).klartext
        assertEquals(text(R.string.anhang_typ_abgelehnt, text(R.string.anhang_ohne_endung)), abgelehnt(ByteArray(3), "Notiz"))
        assertEquals(text(R.string.anhang_typ_abgelehnt, ".exe"), abgelehnt(ByteArray(3), "Setup.EXE"))
        assertEquals(text(R.string.anhang_zu_gross, "10,0 MB"), abgelehnt(ByteArray(API.anhangMaxBytes + 1), "gross.pdf"))
        val genau = API.ladeAnhangHoch(ByteArray(API.anhangMaxBytes), "Genau.PDF", "application/pdf")
        assertEquals(API.anhangMaxBytes.toLong(), genau.size)
        assertEquals("Genau.PDF", genau.name)
    }

    @Test fun antwortOhneTextUndAnhangGehtNichtRaus() = runBlocking {
        angemeldetAls("anna@firma.de", "sonne123")
        val modell = NachrichtenModell().apply { ichID = "1" }
        modell.lade()
        val vorher = modell.nachrichten.size
        val sendet = mutableStateOf(false)
        // A reply of spaces only, with an empty attachment basket, must neither set the sending
        // state nor add a message on the server.
        unterhaltungsBlattAbsenden(modell.unterhaltungen.first(), AnhangKorb(), CoroutineScope(Dispatchers.IO),
            mutableStateOf("   "), sendet, mutableStateOf(null), modell)
        assertFalse(sendet.value)
        assertEquals(vorher, API.nachrichten().size)
        // Answering into a conversation that has no messages returns the no-reference text instead
        // of sending anything.
        assertEquals(text(R.string.post_kein_bezug), modell.antworte(Unterhaltung("9", "Niemand", emptyList()), "Hallo", emptyList()))
    }
}
