/*
 * Login screen tests against the stub server. A correct password reaches the main frame and stores
 * the user, while a wrong one shows the server's message and stores nothing. The other-server link
 * returns to setup, and error bodies are parsed.
 */
package de.bridato.zeit

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Job 4: Anmeldung mit E-Mail und Passwort. */
class AnmeldungTest : AppTest() {

    private fun melde(email: String, passwort: String) {
        schreibe(text(R.string.login_email_platzhalter), email)
        // The password field is found by its dot placeholder because schreibe locates fields by
        // the text they show.
        schreibe("••••••••", passwort)
        tippe(text(R.string.login_anmelden))
    }

    @Test fun richtigesPasswortFuehrtZumHauptrahmen() {
        API.server = server.adresse
        starteApp().use {
            // The spaces around the address must not stop the login from succeeding.
            melde(" anna@firma.de ", "sonne123")
            warteAuf("Anna", teil = true)
            warteAuf(text(R.string.tab_zeiten))
            assertEquals("1", Sitzung.gemerkt?.id?.wert)
        }
    }

    @Test fun falschesPasswortZeigtDieMeldungDesServers() {
        API.server = server.adresse
        starteApp().use {
            melde("anna@firma.de", "falsch")
            warteAuf("E-Mail oder Passwort ist falsch.")
            assertNull(Sitzung.gemerkt)
        }
    }

    @Test fun andererServerFuehrtZurueckZurEinrichtung() {
        API.server = server.adresse
        starteApp().use {
            tippe(text(R.string.login_anderer_server))
            warteAuf(text(R.string.setup_willkommen))
            assertEquals("", API.server)
        }
    }

    @Test fun fehlerantwortLiefertDetailAlsTextOderErsteMeldung() {
        assertEquals("kaputt", API.detailAus("""{"detail":"kaputt"}"""))
        assertEquals("Feld fehlt", API.detailAus("""{"detail":[{"msg":"Feld fehlt","loc":["body"]}]}"""))
        // A body that is not JSON yields null.
        assertNull(API.detailAus("<html>502</html>"))
    }
}
