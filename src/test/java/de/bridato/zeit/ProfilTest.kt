/*
 * UI tests for the profile screen, opened by tapping "AB". The screen must show the account
 * exactly as the server reports it, and the toggle must write the location consent to the server
 * and to Standort. Signing out and switching server may act only after their confirmation dialog.
 */
package de.bridato.zeit

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Job 7: Profil – wer angemeldet ist, Konto, Sprache, Standort-Schalter, Server wechseln, Abmelden. */
class ProfilTest : AppTest() {

    private fun oeffneProfil() {
        tippe("AB")
        warteAuf(text(R.string.profil_titel))
    }

    /** Der Bestätigen-Knopf der Rückfrage liegt im zuletzt geöffneten Fenster. */
    private fun bestaetige(knopf: String) = regel.onAllNodes(hasText(knopf) and hasClickAction()).onLast().performClick()

    @Test fun zeigtKontoAusDemFrischenDatensatzUndSchaltetDenStandort() {
        angemeldetAls("anna@firma.de", "sonne123")
        // Read before the app starts, so the expected values come from the same server record the
        // screen loads.
        val ich = runBlocking { API.ich() }
        starteApp().use {
            oeffneProfil()
            warteAuf("Anna Berger")
            warteAuf("anna@firma.de")
            warteAuf(ich.resturlaub.toString())
            // The balance arrives in hours with decimals. It is multiplied by 60 and truncated to
            // whole minutes before formatting, so 1.5 becomes 90 minutes.
            warteAuf(SDZeit.saldo((ich.overtime_balance!!.wert * 60).toInt()))
            warteAuf("Deutsch")
            // Only one toggleable node is expected on the profile screen.
            regel.onNode(isToggleable()).performClick()
            warteBis("Einwilligung beim Server") { runBlocking { API.ich() }.gps_consent_given == true }
            assertEquals(GPSEinwilligung.Erlaubt, Standort.einwilligung)
        }
    }

    @Test fun abmeldenErstNachRueckfrage() {
        angemeldetAls("anna@firma.de", "sonne123")
        starteApp().use {
            oeffneProfil()
            tippe(text(R.string.profil_abmelden))
            warteAuf(text(R.string.profil_abmelden_frage))
            tippe(text(R.string.allg_abbrechen))
            // Cancelling must close the dialog without signing out, so the row can be tapped
            // again.
            warteBis("Rückfrage zu") { regel.onAllNodes(hasText(text(R.string.profil_abmelden_frage))).fetchSemanticsNodes().isEmpty() }
            tippe(text(R.string.profil_abmelden))
            warteAuf(text(R.string.profil_abmelden_frage))
            bestaetige(text(R.string.profil_abmelden))
            warteAuf(text(R.string.login_anderer_server))
            // After confirming, no remembered session may be left.
            assertNull(Sitzung.gemerkt)
        }
    }

    @Test fun serverWechselnNachRueckfrageFuehrtZurEinrichtung() {
        angemeldetAls("anna@firma.de", "sonne123")
        starteApp().use {
            oeffneProfil()
            warteAuf(server.adresse)
            tippe(text(R.string.login_anderer_server))
            warteAuf(text(R.string.profil_server_frage))
            bestaetige(text(R.string.login_anderer_server))
            warteAuf(text(R.string.setup_willkommen))
            // Confirming clears both the server address and the token, which brings the app back
            // to the setup screen.
            assertEquals("", API.server)
            assertEquals("", API.token)
        }
    }
}
