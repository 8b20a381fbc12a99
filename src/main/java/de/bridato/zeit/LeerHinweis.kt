/*
 * Shows an empty-state box whose text names the chosen year, read from shared mutable state.
 */
package de.bridato.zeit

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.res.stringResource

/** Hinweis, wenn das gewählte Jahr keine Einträge hat. */
class LeerHinweis(private val jahr: MutableIntState) {
    @Composable
    fun LazyItemScope.Content() {
        // Reading intValue here makes the hint recompose when the year changes.
        LeerKasten(stringResource(R.string.zeiten_leer, jahr.intValue))
    }
}
