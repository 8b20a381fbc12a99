/*
 * Tests the main frame: switching tabs by tap and by swipe, the unread badge on the post tab, and
 * that an expired session met at the next tab switch logs the user out.
 */
package de.bridato.zeit

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Job 5: Reiterleiste, Post-Abzeichen, Abmeldung bei 401. */
class HauptrahmenTest : AppTest() {

    @Test fun reiterWechselnPerTippenUndWischenUndZeigenUngelesene() {
        angemeldetAls("anna@firma.de", "sonne123")
        starteApp().use {
            // Zwei ungelesene Nachrichten an Anna im Startbestand.
            warteAuf("2")
            tippe(text(R.string.tab_dokumente))
            warteAuf(text(R.string.dok_hinweis))
            tippe(text(R.string.tab_heute))
            warteAuf(text(R.string.heute_urlaub))
            // Ein Wisch nach rechts über die Leiste springt zum nächsten Reiter: Heute -> Plan -> Zeiten.
            repeat(2) { regel.onNodeWithText(text(R.string.tab_heute)).performTouchInput { swipeRight() } ; regel.waitForIdle() }
            warteAuf(text(R.string.zeiten_monate).uppercase())
        }
    }

    @Test fun abgelaufeneSitzungMeldetBeimReiterwechselAb() {
        angemeldetAls("anna@firma.de", "sonne123")
        starteApp().use {
            // Das Abzeichen kommt nach dem ersten Auffrischen des eigenen Datensatzes.
            warteAuf("2")
            // Invalidates every session on the stub server; the tab switch reruns the main frame's
            // refresh, whose 401 triggers the logout.
            server.meldeAlleAb()
            tippe(text(R.string.tab_zeiten))
            warteAuf(text(R.string.login_anderer_server))
            assertNull(Sitzung.gemerkt)
            // Logging out must clear both the remembered user and the token.
            assertEquals("", API.token)
        }
    }
}
