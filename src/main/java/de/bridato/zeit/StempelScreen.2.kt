package de.bridato.zeit

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Holt den Standort und stempelt danach die Aktion.
private fun fuehreAus(scope: CoroutineScope, ctx: Context, m: StempelModell, aktion: String) {
    // The coroutine runs in the caller's scope, so it ends when that scope is cancelled.
    scope.launch {
        // The stamp waits until the location lookup returns, so the position goes along with the
        // action.
        val ort = Standort.hole(ctx)
        m.stempeln(aktion, ort)
    }
}

// Ist die GPS-Einwilligung noch nicht erfragt, wird die Aktion gemerkt und der Dialog gezeigt.
private fun loesAus(
    ausstehendeAktion: MutableState<String>,
    zeigeEinwilligung: MutableState<Boolean>,
    scope: CoroutineScope,
    ctx: Context,
    m: StempelModell,
    aktion: String,
) {
    // Only the unasked state defers the action. Every other consent value stamps at once, so a
    // refusal never blocks stamping.
    if (Standort.einwilligung == GPSEinwilligung.Ungefragt) {
        // A single slot holds the action, so a second tap while the dialog is open replaces the
        // first.
        ausstehendeAktion.value = aktion
        zeigeEinwilligung.value = true
    } else {
        fuehreAus(scope, ctx, m, aktion)
    }
}

@Composable
private fun Kopfzeile(
    benutzer: Benutzer,
    m: StempelModell,
    beiProfil: () -> Unit,
    beiUrlaub: () -> Unit,
) {
    // Profil, Begrüßung bzw. Name mit Schichttext, rechts Zustand und Urlaub.
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        ProfilKnopf(benutzer, beiProfil)
        Column(modifier = Modifier.weight(1f).padding(top = 8.dp)) {
            // The date is read from the device clock on each recomposition, so it changes when the
            // day changes.
            if (m.status.zustand == StempelStatus.NichtBegonnen) {
                Eyebrow(SDZeit.langesDatum(LocalDate.now()))
                Spacer(Modifier.height(5.dp))
                Text(
                    begruessung(benutzer),
                    color = SD.txt,
                    style = sd(size = 21.0, weight = FontWeight.Bold),
                )
            } else {
                Text(
                    benutzer.kurzName,
                    color = SD.txt,
                    style = sd(size = 21.0, weight = FontWeight.Bold),
                )
                Spacer(Modifier.height(3.dp))
                Text(
                    // Schichttext, sonst Datum
                    text = m.status.schichtText?.let { Texte.s(R.string.heute_schicht, it) }
                        ?: SDZeit.langesDatum(LocalDate.now()),
                    color = SD.txtDim,
                    style = sd(size = 12.5, snap = true),
                )
            }
        }
        Column(
            modifier = Modifier.padding(top = 4.dp),
            verticalArrangement = Arrangement.spacedBy(7.dp),
            horizontalAlignment = Alignment.End,
        ) {
            // The status pill and the leave button stay on the right in both header variants.
            ZustandsPille(m.status.zustand)
            UrlaubsKnopf(benutzer.resturlaub, beiUrlaub)
        }
    }
}
