/*
 * Shows a small, dimmed line of text for one section, with 14 dp of padding below it.
 */
package de.bridato.zeit

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

class DokumenteLeerText(
    private val name: String,
    private val zettelName: String
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Text(
            if (name == zettelName) {
                stringResource(R.string.dok_keine_zettel)
            } else {
                stringResource(R.string.dok_leer)
            },
            Modifier.padding(bottom = 14.dp),
            SD.txtDim,
            style = sd(12.5)
        )
    }
}
