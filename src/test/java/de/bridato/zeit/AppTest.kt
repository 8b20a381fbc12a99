/*
 * Base class for Robolectric UI tests of the app. Before each test it clears FileProvider's cached
 * roots and starts a fresh ErsatzServer. It then freezes the moving background and initialises API
 * and Texte with the application context; after each test the server is closed. All helpers rest
 * on warteBis, which polls a condition while letting Compose settle. On top of it, tippe, warteAuf
 * and schreibe scroll lists toward their target when it is not yet composed. Tests that need a
 * session call angemeldetAls before starteApp.
 */
package de.bridato.zeit

import android.app.Application
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import de.bridato.zeit.stubs.ErsatzServer
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Grundlage der App-Tests: je Test ein frischer Ersatzserver, die App über MainActivity. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule val regel = createEmptyComposeRule()
    lateinit var server: ErsatzServer
    val ctx: Context get() = ApplicationProvider.getApplicationContext()

    @Before fun serverStarten() {
        // FileProvider merkt sich seine Wurzeln statisch; Robolectric gibt jedem Test ein neues Datenverzeichnis.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        server = ErsatzServer.starte()
        // Standbild: der treibende Hintergrund hielte Compose sonst ewig beschäftigt.
        SDAbzug.eingefrorenBei = 0.0
        API.start(ctx)
        Texte.start(ctx)
    }

    @After fun serverStoppen() = server.close()

    /**
     * Formats a string resource with arguments the way the app does, so assertions follow the
     * app's own texts.
     */
    fun text(id: Int, vararg teile: Any): String = ctx.getString(id, *teile)

    /** Legt den Stand ab, den die App nach Einrichtung und Anmeldung gespeichert hätte. */
    fun angemeldetAls(email: String, passwort: String): AnmeldeAntwort {
        // The login goes through API against the stub server before any activity starts. Storing
        // the token and the user gives ZeitApp both values it checks for, so the app opens
        // straight on the main frame.
        API.server = server.adresse
        val antwort = runBlocking { API.anmelden(email, passwort) }
        API.token = antwort.token
        Sitzung.merke(antwort.user)
        return antwort
    }

    fun starteApp(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    /** Wartet, bis [bedingung] gilt; Antworten des Servers kommen auf anderen Threads an. */
    fun warteBis(was: String, bedingung: () -> Boolean) {
        // Gives up after 15 seconds; check then throws an IllegalStateException that names was.
        val ende = System.currentTimeMillis() + 15_000
        while (!bedingung()) {
            check(System.currentTimeMillis() < ende) { "Nicht eingetreten: $was" }
            // Sleeping and then waiting for idle lets responses from other threads arrive and
            // Compose recompose before the condition is tested again.
            Thread.sleep(20)
            regel.waitForIdle()
        }
    }

    fun warteAuf(text: String, teil: Boolean = false): SemanticsNodeInteraction {
        // false.also runs scrolleZu but still yields false, so each miss scrolls once and the loop
        // keeps polling. The unmerged tree is searched so that text inside merged nodes is found.
        warteBis("zu sehen: $text") { regel.onAllNodesWithTextCount(text, teil) > 0 || false.also { scrolleZu(text) } }
        return regel.onNodeWithText(text, substring = teil, useUnmergedTree = true)
    }

    /** Tippt das Datumsfeld [feld] an und wählt im Datumswähler von Android [datum]. */
    fun waehleDatum(feld: String, datum: LocalDate) {
        tippe(feld)
        // The date field opens a platform DatePickerDialog, and the most recently shown dialog is
        // taken. updateDate expects a zero-based month, so March, monthValue 3, is passed as 2.
        val waehler = ShadowDialog.getLatestDialog() as DatePickerDialog
        waehler.updateDate(datum.year, datum.monthValue - 1, datum.dayOfMonth)
        waehler.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        regel.waitForIdle()
    }

    /** Tippt das antippbare Element mit [text] an; liegt es unter dem Rand, wird erst dorthin gescrollt. */
    fun tippe(text: String) {
        warteBis("antippbar: $text") {
            regel.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() || false.also { scrolleZu(text) }
        }
        // onNode requires a single match, so the text must be unique among clickable nodes.
        val knoten = regel.onNode(hasText(text) and hasClickAction())
        // performScrollTo fails when the node has no scrollable parent; runCatching ignores that,
        // and the click goes ahead.
        runCatching { knoten.performScrollTo() }
        knoten.performClick()
    }

    /** Scrollt die Listen, die [text] enthalten, bis er zu sehen ist (Lazy-Listen setzen ihn sonst nicht zusammen). */
    private fun scrolleZu(text: String) {
        val listen = regel.onAllNodes(hasScrollToNodeAction())
        // Every scrollable container is tried; those that do not hold the text throw, and that
        // error is ignored.
        for (i in listen.fetchSemanticsNodes().indices) runCatching { listen[i].performScrollToNode(hasText(text)) }
    }

    /** Wartet auf Androids Auswahl, die die App gestartet hat, und liefert die Absicht darin samt den Bytes der Datei. */
    fun geoeffneteDatei(): Pair<Intent, ByteArray> {
        val app = ctx as Application
        var auswahl: Intent? = null
        warteBis("Auswahl gestartet") {
            // Started activities are taken off Robolectric's queue one by one until a chooser
            // appears, and the others are dropped. An empty queue ends the sequence, so the next
            // poll tries again.
            auswahl = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CHOOSER }
            auswahl != null
        }
        // The chooser wraps the actual view intent in EXTRA_INTENT, and that intent's data URI is
        // read through the content resolver.
        val ansehen = auswahl!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        return ansehen to ctx.contentResolver.openInputStream(ansehen.data!!)!!.use { it.readBytes() }
    }

    /** Schreibt in das Eingabefeld, das [platzhalter] zeigt. */
    fun schreibe(platzhalter: String, eingabe: String) {
        warteAuf(platzhalter)
        val feld = regel.onNode(hasSetTextAction() and hasText(platzhalter, substring = true))
        runCatching { feld.performScrollTo() }
        feld.performTextInput(eingabe)
    }

    private fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesWithTextCount(text: String, teil: Boolean) =
        onAllNodes(hasText(text, substring = teil), useUnmergedTree = true).fetchSemanticsNodes().size
}
