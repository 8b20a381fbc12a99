/*
 * Chooses the app's first screen from two persisted values, the server address in API and the
 * remembered user in Sitzung, and after login hosts the tabbed main frame. ZeitApp keeps Compose
 * copies of both values. Every callback writes the persistent store and the copy together, so the
 * when below runs again and switches screen at once. The main frame refreshes the user record and
 * the unread count whenever the tab changes, and falls back to login on a 401.
 */
package de.bridato.zeit

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Wurzel der App: der erste Schirm folgt dem gespeicherten Stand. Ohne Server die Einrichtung,
 *  ohne Sitzung die Anmeldung, sonst der Hauptrahmen mit den Reitern. */
@Composable
fun ZeitApp() {
    var server by remember { mutableStateOf(API.server) }
    // Eine Sitzung braucht beides: das Token und den gemerkten Benutzer.
    var benutzer by remember { mutableStateOf(if (API.token.isEmpty()) null else Sitzung.gemerkt) }
    // Copied into a val so Kotlin can smart-cast it to non-null in the else branch; the delegated
    // var benutzer cannot be smart-cast.
    val angemeldet = benutzer
    when {
        // The empty server is tested first, so clearing the address always leads back to setup,
        // even while a user is still remembered.
        server.isEmpty() -> SetupScreen(fertig = { API.server = it; server = it })
        angemeldet == null -> LoginScreen(
            server,
            angemeldet = { Sitzung.merke(it.user); benutzer = it.user },
            serverWechseln = { API.server = ""; server = "" },
        )
        else -> Hauptrahmen(
            angemeldet,
            abmelden = { Sitzung.vergiss(); benutzer = null },
            serverWechseln = { Sitzung.vergiss(); API.server = ""; benutzer = null; server = "" },
        )
    }
}

/** Reiterleiste über den fünf Reitern. Bei jedem Wechsel kommt der eigene Datensatz frisch vom
 *  Server und der Post-Zähler wird nachgezogen, im Post-Reiter auch nach jedem Laden; ein 401 meldet ab. */
@Composable
private fun Hauptrahmen(gemerkt: Benutzer, abmelden: () -> Unit, serverWechseln: () -> Unit) {
    var reiter by rememberSaveable { mutableStateOf(Reiter.Heute) }
    var benutzer by remember { mutableStateOf(gemerkt) }
    var ungelesen by remember { mutableIntStateOf(0) }
    // Keyed on reiter, so it runs on first composition and again on every tab switch, cancelling a
    // run still in progress; APIFehler codes other than 401 keep the last known user.
    LaunchedEffect(reiter) {
        try {
            benutzer = API.ich()
        } catch (e: APIFehler) {
            if (e.code == 401) abmelden()
        }
        ungelesen = API.ungeleseneAnzahl()
    }
    AuroraFlaeche {
        Column(Modifier.fillMaxSize()) {
            Box(Modifier.weight(1f)) {
                when (reiter) {
                    Reiter.Heute -> StempelScreen(benutzer, abmelden, serverWechseln)
                    Reiter.Plan -> PlanScreen(benutzer)
                    Reiter.Zeiten -> ZeitenScreen(benutzer)
                    // The post screen reports its own unread count, so the badge updates without
                    // waiting for a tab switch.
                    Reiter.Post -> NachrichtenScreen(benutzer) { ungelesen = it }
                    Reiter.Dokumente -> DokumenteScreen(benutzer)
                }
            }
            AuroraTabLeiste(
                reiter,
                abzeichen = mapOf(Reiter.Post to ungelesen),
                modifierAussen = Modifier.navigationBarsPadding().padding(horizontal = 12.dp, vertical = 8.dp),
            ) { reiter = it }
        }
    }
}
