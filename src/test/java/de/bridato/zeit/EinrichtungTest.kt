/*
 * Tests the setup screen. A full URL is reduced to the host and leads to login, while input
 * without a usable host is refused. An address with no server behind it warns but can still be
 * saved. Finally, normalisiere is checked against schemes, paths, case and unusable input.
 */
package de.bridato.zeit

import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Job 2: Server-Adresse eintippen, normalisieren und prüfen. */
class EinrichtungTest : AppTest() {

    private fun tippeAdresse(eingabe: String) {
        schreibe(text(R.string.setup_platzhalter), eingabe)
        tippe(text(R.string.setup_verbinden))
    }

    @Test fun erreichbareAdresseFuehrtZurAnmeldung() {
        starteApp().use {
            tippeAdresse("https://${server.adresse}/login/")
            warteAuf(text(R.string.login_anderer_server))
            assertEquals(server.adresse, API.server)
        }
    }

    @Test fun unbrauchbareEingabeIstUnvollstaendig() {
        starteApp().use {
            tippeAdresse("zeitserver")
            warteAuf(text(R.string.setup_unvollstaendig))
            assertEquals("", API.server)
        }
    }

    @Test fun adresseOhneServerMeldetFehlerUndLaesstTrotzdemVerbinden() {
        // Binding port 0 picks a free port, and closing the socket at once leaves nothing
        // listening there, so the connection is refused.
        val frei = ServerSocket(0).use { it.localPort }
        starteApp().use {
            tippeAdresse("127.0.0.1:$frei")
            warteAuf(text(R.string.server_antwortet_nicht))
            tippe(text(R.string.setup_trotzdem))
            warteAuf(text(R.string.login_anderer_server))
            assertEquals("127.0.0.1:$frei", API.server)
        }
    }

    @Test fun normalisiereNimmtSchemaPfadUndGrossschreibungWeg() {
        // Surrounding spaces, the scheme, the path and a trailing dot are dropped and the host is
        // lowercased; a port is kept, as the next case shows.
        assertEquals("zeit.firma.de", API.normalisiere("  https://Zeit.Firma.de./app/login "))
        assertEquals("127.0.0.1:8443", API.normalisiere("http://127.0.0.1:8443"))
        assertNull(API.normalisiere("localhost"))
        assertNull(API.normalisiere("https:///"))
    }
}
