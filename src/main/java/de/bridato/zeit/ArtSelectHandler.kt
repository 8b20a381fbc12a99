/*
 * Returns a callback that, when invoked, stores the captured selectedArt in the art state.
 */
package de.bridato.zeit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ArtSelectHandler(selectedArt: TerminArt, art: MutableState<TerminArt>): () -> Unit {
    return { art.value = selectedArt }
}
