/*
 * Holds the ready-made row contents for the clock-in screen's buttons and status markers as
 * composable lambdas stored in an object, so every caller passes the same lambda instance instead
 * of building a new one on each composition. Each lambda draws into a RowScope supplied by the
 * caller's button or pill. It shows an icon, usually followed by a label that stringResource
 * resolves at composition time. Colours come from SD and text styles from sd(size, weight). The
 * gold button contents, the danger cancel content and the muted end-of-day marker differ only in
 * those values, the icon and the string. The object keeps no state, so the lambdas can be used in
 * any order.
 */
package de.bridato.zeit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Zwischengespeicherte Knopf- und Pilleninhalte des Stempel-Screens
object StempelInhalte {
    /**
     * Cancel content in the danger colours. Icon and text share onDanger. The icon has no
     * description because the text already names the action.
     */
    internal val stornoInhalt: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = null,
            modifier = Modifier.size(11.dp),
            tint = SD.onDanger,
        )
        Text(
            text = stringResource(R.string.cta_heute_storno),
            color = SD.onDanger,
            style = sd(12.0, FontWeight.Bold),
        )
    }

    /**
     * Clock-out label. Keep its icon size and text size equal to einstempelnInhalt so both states render
     * alike.
     */
    internal val ausstempelnInhalt: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.Check,
            contentDescription = null,
            modifier = Modifier.size(12.dp),
            tint = SD.onGold,
        )
        Text(
            text = stringResource(R.string.cta_heute_ausstempeln),
            color = SD.onGold,
            style = sd(12.5, FontWeight.Bold),
        )
    }

    /**
     * Clock-in label, identical to ausstempelnInhalt in icon, size, tint and style. Both show the
     * same Check icon, so only the string resource tells clock-in and clock-out apart on screen,
     * and changing one without the other makes the two states render differently.
     */
    internal val einstempelnInhalt: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.Check,
            contentDescription = null,
            modifier = Modifier.size(12.dp),
            tint = SD.onGold,
        )
        Text(
            text = stringResource(R.string.cta_heute_einstempeln),
            color = SD.onGold,
            style = sd(12.5, FontWeight.Bold),
        )
    }

    // Feierabend-Marke: Haken und Hinweistext in gedämpfter Textfarbe
    /**
     * Muted marker. Icon and text both use txtDim and SemiBold rather than Bold. The icon stays
     * unlabelled because the text carries the meaning.
     */
    internal val feierabendMarke: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.Check,
            contentDescription = null,
            modifier = Modifier.size(11.dp),
            tint = SD.txtDim,
        )
        Text(
            text = stringResource(R.string.heute_feierabend_marke),
            color = SD.txtDim,
            style = sd(12.0, FontWeight.SemiBold),
        )
    }

    // Inhalt des Gold-Knopfs zum Ausstempeln
    /**
     * Icon-only content: a door with direction Hinaus at 18 dp.
     */
    internal val gehenSymbol: @Composable RowScope.() -> Unit = {
        TuerIcon(TuerRichtung.Hinaus, 18.dp, SD.onGold)
    }

    // Inhalt des Gold-Knopfs zum Starten
    /**
     * Icon only, 17 dp in onGold. With no text, this icon is the whole button content.
     */
    internal val weiterSymbol: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.PlayArrow,
            contentDescription = null,
            modifier = Modifier.size(17.dp),
            tint = SD.onGold,
        )
    }
}
