/*
 * UI tests for choosing the app language, once from the pill on the setup screen and once from the
 * profile. Each choice is checked by translated texts on screen and by Sprachen.kennung.
 */
package de.bridato.zeit

import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Test

/** Job 3: Sprache wählen – Pille auf der Einrichtung oder Zeile im Profil, Dialog, Activity kommt in der Sprache zurück. */
class SpracheTest : AppTest() {

    @Test fun englischUndPolnischAusDerPilleAuchFuerFehlerDerSchnittstelle() {
        // Asking for port 0 lets the system hand out a free port, and the socket is closed at
        // once. The address typed later therefore points at a port where nothing listens, so the
        // login attempt fails with the translated unreachable message.
        val frei = ServerSocket(0).use { it.localPort }
        starteApp().use {
            warteAuf("Willkommen")
            tippe("Deutsch")
            tippe("English")
            warteAuf("Welcome")
            warteAuf("Connect")
            tippe("English")
            tippe("Polski")
            warteAuf("Witaj")
            warteAuf("Polski")
            assertEquals("pl", Sprachen.kennung)

            schreibe("czas.firma.pl", "127.0.0.1:$frei")
            tippe("Połącz")
            // The check of the dead address fails, so the test continues anyway to reach the login
            // form.
            tippe("Połącz mimo to")
            schreibe("imie@firma.pl", "anna@firma.de")
            schreibe("••••••••", "sonne123")
            tippe("Zaloguj się")
            // Dieser Text kommt über Texte.s aus der Schnittstelle, nicht aus dem Schirm.
            warteAuf("Serwer jest teraz nieosiągalny. Spróbuj ponownie później.")
        }
    }

    @Test fun rumaenischAusDemProfilOhneNeustart() {
        angemeldetAls("anna@firma.de", "sonne123")
        starteApp().use {
            tippe("AB")
            tippe("Deutsch")
            tippe("Română")
            warteAuf("Azi")
            warteAuf("Poștă")
            assertEquals("ro", Sprachen.kennung)
        }
    }
}
