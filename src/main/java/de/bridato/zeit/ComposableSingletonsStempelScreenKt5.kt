package de.bridato.zeit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

// Inhalt des Gold-Knopfs zum Ausstempeln
internal object ComposableSingletonsStempelScreenKt5 {
    /**
     * Icon-only content: a door with direction Hinaus at 18 dp.
     */
    val content: @Composable RowScope.() -> Unit = {
        TuerIcon(TuerRichtung.Hinaus, 18.dp, SD.onGold)
    }
}
