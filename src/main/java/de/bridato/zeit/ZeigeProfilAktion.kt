/*
 * Callable object that, when invoked, sets the zeigeProfil state to true.
 */
package de.bridato.zeit

import androidx.compose.runtime.MutableState

internal class ZeigeProfilAktion(private val zeigeProfil: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        zeigeProfil.value = true
    }
}
