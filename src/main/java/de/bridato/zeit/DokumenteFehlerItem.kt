/*
 * Shows one error message in a box as a lazy-list item, followed by 14 dp of space.
 */
package de.bridato.zeit

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class DokumenteFehlerItem(private val text: String) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        FehlerKasten(
            text
        )
        Spacer(Modifier.height(14.dp))
    }
}
