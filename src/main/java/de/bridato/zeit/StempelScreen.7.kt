package de.bridato.zeit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Tagesabschluss: erster Ein- bis letzter Ausstempel, Nettozeit und Pause in einer Zeile. */
@Composable
private fun TagesAbschluss(modell: StempelModell) {
    // First clock_in and last clock_out, so a day with several in/out pairs shows its whole span;
    // if either is missing, the range is left out.
    val ein = modell.status.buchungen
        .firstOrNull { it.action == "clock_in" }?.uhrzeit
    val aus = modell.status.buchungen
        .lastOrNull { it.action == "clock_out" }?.uhrzeit
    // The range appears only when both stamps exist; otherwise the line starts with the net time.
    val bereich = if (ein != null && aus != null) "$ein–$aus · " else ""
    // Zero pause minutes drop the pause segment entirely.
    val pause = if (modell.status.pausenMinuten > 0)
        " · " + stringResource(R.string.heute_pause_min,
            modell.status.pausenMinuten) else ""
    Row(
        Modifier.fillMaxWidth().heightIn(min = SD.tap).glas()
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Filled.CheckCircle, contentDescription = null,
            Modifier.size(20.dp), tint = SD.live)
        Column {
            Text(stringResource(R.string.heute_feierabend), color = SD.txt,
                style = sd(15.0, FontWeight.Bold))
            Text("$bereich${SDZeit.stundenMinuten(modell.nettoMinuten)} h$pause",
                color = SD.txtDim, style = sd(12.0, tab = true))
        }
    }
}

/** Schicht-Snapshot: Start · Ende · Rest. Rest in Live-Farbe, sobald erfüllt. */
@Composable
private fun SchichtLeiste(modell: StempelModell) {
    Row(
        Modifier.fillMaxWidth().glas().padding(vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null shift start or end shows a dash instead of an empty column.
        Spalte(stringResource(R.string.heute_start), modell.status.shift_start ?: "—",
            Modifier.weight(1f))
        Trenner()
        Spalte(stringResource(R.string.heute_ende), modell.status.shift_end ?: "—",
            Modifier.weight(1f))
        // Without a target (sollMinuten 0) the rest column and its divider are omitted.
        if (modell.status.sollMinuten > 0) {
            Trenner()
            // With 480 target and 500 net, rest is -20, which shows as fulfilled in the live
            // colour, never as a negative time.
            val rest = modell.status.sollMinuten - modell.nettoMinuten
            Spalte(
                if (rest > 0) stringResource(R.string.heute_noch)
                else stringResource(R.string.heute_soll_kurz),
                if (rest > 0) SDZeit.stundenMinuten(rest) + " h"
                else stringResource(R.string.heute_erfuellt),
                Modifier.weight(1f),
                if (rest > 0) SD.txt else SD.live
            )
        }
    }
}
