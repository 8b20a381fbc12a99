package de.bridato.zeit

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Der Urlaubs-Knopf — Einstieg in den Urlaub, mit dem Resturlaub
 * direkt neben dem Auslöser sichtbar.
 */
@Composable
internal fun UrlaubsKnopf(resturlaub: Int, beiKlick: () -> Unit) {
  // Order matters: clip comes first so the background, border and click ripple stay inside the
  // rounded tile, and padding comes last so the whole padded area stays clickable.
  Row(
    modifier = Modifier
      .clip(RoundedCornerShape(SD.rTile))
      .background(SD.gold.copy(alpha = 0.13f))
      .border(BorderStroke(1.dp, SD.gold.copy(alpha = 0.35f)), RoundedCornerShape(SD.rTile))
      .clickable { beiKlick() }
      .padding(horizontal = 12.dp, vertical = 7.dp),
    horizontalArrangement = Arrangement.spacedBy(8.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // The icon is decorative (no content description); the two texts beside it carry the meaning.
    Icon(
      Icons.Filled.WbSunny,
      contentDescription = null,
      tint = SD.gold,
      modifier = Modifier.size(15.dp),
    )
    Column {
      Text(
        stringResource(R.string.heute_urlaub),
        style = sd(10.0, FontWeight.Bold).copy(letterSpacing = 0.6.sp),
        color = SD.gold.copy(alpha = 0.75f),
      )
      // The remaining days are shown as the raw number followed by the unit text, e.g. 12 shows
      // "12 " plus R.string.allg_tage.
      Text(
        "$resturlaub ${stringResource(R.string.allg_tage)}",
        style = sd(13.0, FontWeight.Black, true),
        color = SD.gold,
      )
    }
  }
}

/**
 * Shows one pill per clock state, with the pill and its text in the same tone.
 */
@Composable
internal fun ZustandsPille(zustand: StempelStatus) {
  when (zustand) {
    StempelStatus.Arbeitet -> GlasPille(SD.live, StempelPillen.liveMarke)
    StempelStatus.Pause -> GlasPille(SD.gold, StempelPillen.pausenMarke)
    StempelStatus.Feierabend -> GlasPille(SD.txtDim, StempelInhalte.feierabendMarke)
    // Alle anderen Zustände zeigen keine Pille.
    else -> Unit
  }
}
