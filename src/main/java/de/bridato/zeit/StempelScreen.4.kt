package de.bridato.zeit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Schichtbezeichnung + Soll; die Soll-Zeile erscheint nur bei gesetztem Soll. */
@Composable
private fun SchichtKarte(schicht: String, sollMinuten: Int, sollText: String) {
    // Padding follows glas(), so the 14/11 dp inset falls inside whatever glas() draws.
    Row(modifier = Modifier.fillMaxWidth().glas().padding(horizontal = 14.dp, vertical = 11.dp),
        horizontalArrangement = Arrangement.spacedBy(11.dp),
        verticalAlignment = Alignment.CenterVertically) {
        LeuchtPunkt(SD.Gold)
        Column {
            Text(stringResource(R.string.heute_schicht, schicht), color = SD.Txt,
                style = sd(13.5, FontWeight.Bold, true))
            // Zero or negative minutes both hide the line, and sollText is shown without its own
            // check, so callers must keep it in step with sollMinuten.
            if (sollMinuten > 0) Text(
                stringResource(R.string.heute_soll, sollText),
                color = SD.TxtDim, style = sd(11.5, tabular = true)
            )
        }
    }
}
