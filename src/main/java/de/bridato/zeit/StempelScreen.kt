package de.bridato.zeit

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDateTime
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Das Stempeln selbst. */
@Composable
fun StempelScreen(benutzer: Benutzer, beiAbmeldung: (() -> Unit)? = null,
                  serverWechseln: (() -> Unit)? = null,
                  vorgabe: StempelModell? = null) {
    // Created once per composition. When vorgabe is given it is used as is, and both effects below
    // skip loading and ticking.
    val modell = remember { vorgabe ?: StempelModell() }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var zeigeProfil by remember { mutableStateOf(false) }
    var zeigeUrlaub by remember { mutableStateOf(false) }
    // Die Aktion, die nach der Antwort auf die Standortfrage ausgeführt wird.
    var offeneAktion by remember { mutableStateOf<String?>(null) }
    var standortFrage by remember { mutableStateOf(false) }
    val rechteHolen = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) { ergebnisse ->
        val eingewilligt = ergebnisse.values.any { it }
        Standort.einwilligungSetzen(
            if (eingewilligt) GPSEinwilligung.Erlaubt else GPSEinwilligung.Abgelehnt,
        )
    }

    // Keyed on Unit, so this runs once while the screen stays composed. beiAbmeldung is set before
    // lade() so loading can already use it.
    LaunchedEffect(Unit) {
        if (vorgabe != null) return@LaunchedEffect
        modell.beiAbmeldung = beiAbmeldung
        modell.lade()
    }

    // Stundenzähler laufen: jede Sekunde der Tick, jede Minute ein
    // Nachziehen vom Server.
    LaunchedEffect(modell.status.zustand) {
        if (vorgabe != null) return@LaunchedEffect
        while (modell.status.zustand == StempelStatus.Arbeitet ||
            modell.status.zustand == StempelStatus.Pause) {
            delay(1000)
            modell.jetzt = LocalDateTime.now()
            // Called every tick, but with 60 it only reloads once the data is older than that,
            // which gives the minute-wise refresh.
            modell.ladeFallsAelterAls(60)
        }
    }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        // At 360 x 800 dp this gives min(239.4, 272, 280) = 239.4 dp. The 180 dp floor wins over
        // the available space on very small screens.
        val ringGroesse = maxOf(180.dp, minOf(maxWidth * 0.665f, maxHeight * 0.34f, 280.dp))
        Column(Modifier.fillMaxSize().statusBarsPadding().padding(horizontal = 16.dp)) {
            Kopfzeile(benutzer, modell, { zeigeProfil = true }, { zeigeUrlaub = true })

            if (modell.status.zustand == StempelStatus.NichtBegonnen) {
                modell.status.schichtText?.let { station ->
                    Spacer(Modifier.height(14.dp))
                    SchichtKarte(station, modell.status.sollMinuten, modell.sollText)
                }
            }

            // Mitte: Ring.
            Spacer(Modifier.weight(1f))
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    ZeitRing(durchmesser = ringGroesse, modus = modell.ringModus) {
                        RingMitte(modell, ringGroesse) {
                            val aktion = modell.hauptAktion
                            // Consent is read at tap time. Every state other than Erlaubt asks
                            // first instead of stamping.
                            if (Standort.einwilligung == GPSEinwilligung.Erlaubt) {
                                scope.launch { stempeln(aktion, context, modell) }
                            } else {
                                offeneAktion = aktion
                                standortFrage = true
                            }
                        }
                    }
                    // The GPS hint only shows before the shift starts and when consent is already
                    // given.
                    if (modell.status.zustand == StempelStatus.NichtBegonnen &&
                        Standort.einwilligung == GPSEinwilligung.Erlaubt) {
                        Spacer(Modifier.height(18.dp))
                        GlasPille(SD.live) {
                            Icon(Icons.Default.LocationOn, null, tint = SD.gps, modifier = Modifier.size(17.dp))
                            Spacer(Modifier.width(6.dp))
                            Text("GPS wird beim Stempeln erfasst", fontSize = 13.sp, fontWeight = FontWeight.Medium, color = SD.textSecondary)
                        }
                    }
                }
            }
            Spacer(Modifier.weight(1f))

            // Fehler + Knöpfe.
            modell.serverHinweis?.let {
                FehlerKasten(it)
                Spacer(Modifier.height(10.dp))
            }
            modell.fehler?.let {
                FehlerKasten(it, modell.technisch)
                Spacer(Modifier.height(10.dp))
            }
            // Ohne Standort-Erlaubnis wird erst nachgefragt und die Aktion vorgemerkt.
            Knoepfe(modell) { aktion ->
                if (Standort.einwilligung == GPSEinwilligung.Erlaubt) {
                    scope.launch { stempeln(aktion, context, modell) }
                } else {
                    offeneAktion = aktion
                    standortFrage = true
                }
            }

            if (modell.status.zustand != StempelStatus.NichtBegonnen) {
                Spacer(Modifier.height(10.dp))
                SchichtLeiste(modell)
            }
            if (modell.status.buchungen.isNotEmpty()) {
                Spacer(Modifier.height(10.dp))
                TagesLog(modell)
            }
            Spacer(Modifier.height(10.dp))
        }
    }

    // The flag is cleared before the request is launched, so the dialog does not reappear while
    // the answer is pending.
    if (standortFrage) {
        StandortFrage(
            onErlauben = {
                standortFrage = false
                scope.launch { standortErlaubnisAnfragen(rechteHolen, { offeneAktion = it }, scope, context, modell) }
            },
            onAbbrechen = {
                standortFrage = false
                scope.launch { standortOhneErlaubnis({ offeneAktion = it }, scope, context, modell) }
            },
        )
    }
    if (zeigeProfil) ProfilBlatt(benutzer, { zeigeProfil = false }, beiAbmeldung, serverWechseln)
    if (zeigeUrlaub) AbwesenheitBlatt(benutzer) { zeigeUrlaub = false }
}
