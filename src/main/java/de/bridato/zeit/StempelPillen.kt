/*
 * Holds three shared RowScope composable lambdas for the stamping screen, each a leading marker
 * followed by a label. Every label uses sd with 12.0 and SemiBold, so only the marker, string
 * resource and color differ.
 */
package de.bridato.zeit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Gemeinsam genutzte Composable-Lambdas des Stempel-Bildschirms. */
object StempelPillen {
 /**
  * Puts a 13 dp location icon before the label, with a null description so it is decorative. The
  * icon and the text share the SD.live tint.
  */
 internal val standortPille: @Composable RowScope.() -> Unit =
    {
      Icon(
        Icons.Outlined.LocationOn,
        null,
        Modifier.size(13.dp),
        SD.live
      )
      Text(
        stringResource(
          R.string.heute_standort_pille
        ),
        Modifier,
        SD.live,
        style = sd(
          12.0,
          FontWeight.SemiBold
        )
      )
    }
 /**
  * Passes true as LeuchtPunkt's second argument, unlike pausenMarke, which passes only the color.
  */
 internal val liveMarke: @Composable RowScope.() -> Unit =
    {
      LeuchtPunkt(
        SD.live, true
      )
      Text(
        stringResource(R.string.heute_live),
        Modifier,
        SD.live,
        style = sd(
          12.0,
          FontWeight.SemiBold
        )
      )
    }
 /**
  * Uses SD.gold for both the dot and the text, so this marker differs from liveMarke in color.
  */
 internal val pausenMarke: @Composable RowScope.() -> Unit =
    {
      LeuchtPunkt(
        SD.gold
      )
      Text(
        stringResource(
          R.string.heute_pause_marke
        ),
        Modifier,
        SD.gold,
        style = sd(
          12.0,
          FontWeight.SemiBold
        )
      )
    }
}
