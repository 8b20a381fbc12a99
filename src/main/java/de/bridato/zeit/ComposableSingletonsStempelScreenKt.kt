package de.bridato.zeit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Zwischengespeicherte Knopf- und Pilleninhalte des Stempel-Screens
object ComposableSingletonsStempelScreenKt {
    /**
     * Cancel content in the danger colours. Icon and text share onDanger. The icon has no
     * description because the text already names the action.
     */
    internal val lambda1: @Composable RowScope.() -> Unit = {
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
     * Clock-out label. Keep its icon size and text size equal to lambda3 so both states render
     * alike.
     */
    internal val lambda2: @Composable RowScope.() -> Unit = {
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

    internal val lambda3: @Composable RowScope.() -> Unit = {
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

    /**
     * Forwards to one shared content object, so every use refers to the same instance.
     */
    internal val lambda4: @Composable RowScope.() -> Unit = ComposableSingletonsStempelScreenKt4.content

    internal val lambda5: @Composable RowScope.() -> Unit = ComposableSingletonsStempelScreenKt5.content

    internal val lambda6: @Composable RowScope.() -> Unit = ComposableSingletonsStempelScreenKt6.content
}
