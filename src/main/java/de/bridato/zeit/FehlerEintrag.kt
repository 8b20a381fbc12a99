/*
 * Renders an error box followed by fixed spacing, as one item of a lazy list.
 */
package de.bridato.zeit

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Fehlertext samt Abstand. */
class FehlerEintrag(private val text: String) {
    @Composable
    fun LazyItemScope.Content() {
        FehlerKasten(text)
        // A 14 dp gap before the next list item.
        Spacer(Modifier.height(14.dp))
    }
}
