/*
 * Sets the new-request flag to true, so calling it again has the same effect as calling it once.
 */
package de.bridato.zeit

import androidx.compose.runtime.MutableState

internal class NeuerAntragAktivieren(
    private val neuerAntrag: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        neuerAntrag.value = true
    }
}
