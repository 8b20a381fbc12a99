/*
 * Checks that the first screen follows the stored state. With no server it shows setup in German;
 * with only a server it shows the login form; with a session it shows the main frame. A token
 * without a remembered user id does not count as a session.
 */
package de.bridato.zeit

import org.junit.Test

/** Job 1: der erste Schirm folgt dem gespeicherten Stand. */
class StartTest : AppTest() {

    @Test fun ohneServerZeigtDieEinrichtungAufDeutsch() {
        starteApp().use {
            warteAuf("Willkommen")
            warteAuf("Gib die Adresse des Servers ein, den dein Arbeitgeber dir genannt hat.")
            warteAuf("Verbinden")
        }
    }

    @Test fun mitServerOhneSitzungZeigtDieAnmeldung() {
        API.server = server.adresse
        starteApp().use {
            warteAuf(text(R.string.login_passwort).uppercase())
            warteAuf(server.adresse)
        }
    }

    @Test fun mitSitzungZeigtDenHauptrahmen() {
        angemeldetAls("anna@firma.de", "sonne123")
        starteApp().use {
            warteAuf("Anna", teil = true)
            warteAuf(text(R.string.tab_dokumente))
        }
    }

    @Test fun tokenOhneGemerktenBenutzerGiltNichtAlsSitzung() {
        angemeldetAls("anna@firma.de", "sonne123")
        API.loesche("user_id")
        starteApp().use { warteAuf(text(R.string.login_anderer_server)) }
    }
}
