package de.bridato.zeit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

// ─── Bedienung ──────────────────────────────────────────────

/**
 * Die Stempel-Knöpfe passend zum aktuellen Zustand. Solange eine
 * Aktion läuft, sind die Knöpfe gesperrt; gewählte Aktionen gehen
 * als Schlüssel an [loesAus].
 */
@Composable
private fun Knoepfe(modell: StempelModell, loesAus: (String) -> Unit) {
    // Read once so every button and the row dimming use the same flag. While an action runs, all
    // buttons are disabled and the rows drop to 0.6 alpha, so no second key is sent.
    val aktionLaeuft = modell.aktionLaeuft
    // Any state not listed below falls to `else` and shows no buttons at all.
    when (modell.status.zustand) {
        StempelStatus.Arbeitet -> Row(
            modifier = Modifier.fillMaxWidth().alpha(if (aktionLaeuft) 0.6f else 1f),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both boxes have weight 1f, so the two buttons split the row width equally.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                GlasKnopf(
                    label = stringResource(R.string.heute_pause),
                    aktiv = !aktionLaeuft, icon = Icons.Filled.Pause,
                ) { loesAus("break_start") }
            }
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                GoldKnopf(
                    label = stringResource(R.string.heute_gehen),
                    aktiv = !aktionLaeuft,
                    symbol = { Icon(Icons.Filled.ExitToApp, contentDescription = null) },
                ) { loesAus("clock_out") }
            }
        }

        // In a pause the gold, primary button is "break_end" and leaving moves to the glass
        // button. This is the reverse of the working state.
        StempelStatus.Pause -> Row(
            modifier = Modifier.fillMaxWidth().alpha(if (aktionLaeuft) 0.6f else 1f),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                GlasKnopf(
                    label = stringResource(R.string.heute_gehen),
                    aktiv = !aktionLaeuft,
                ) { loesAus("clock_out") }
            }
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                GoldKnopf(
                    label = stringResource(R.string.heute_weiter),
                    aktiv = !aktionLaeuft,
                    symbol = { Icon(Icons.Filled.PlayArrow, contentDescription = null) },
                ) { loesAus("break_end") }
            }
        }

        // This column gets no alpha dimming. Only the button is disabled while an action runs.
        StempelStatus.Feierabend -> Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            TagesAbschluss(modell = modell)
            GlasKnopf(
                label = stringResource(R.string.heute_erneut_kommen),
                aktiv = !aktionLaeuft,
            ) { loesAus("clock_in") }
        }

        else -> Unit
    }
}
