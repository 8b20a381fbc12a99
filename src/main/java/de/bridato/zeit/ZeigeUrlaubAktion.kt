/*
 * Callable object that, when invoked, sets the zeigeUrlaub state to true.
 */
package de.bridato.zeit

import androidx.compose.runtime.MutableState

internal class ZeigeUrlaubAktion(private val zeigeUrlaub: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        zeigeUrlaub.value = true
    }
}
