package de.bridato.zeit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Inhalt des Gold-Knopfs zum Starten
internal object ComposableSingletonsStempelScreenKt6 {
    /**
     * Icon only, 17 dp in onGold. With no text, this icon is the whole button content.
     */
    val content: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.PlayArrow,
            contentDescription = null,
            modifier = Modifier.size(17.dp),
            tint = SD.onGold,
        )
    }
}
