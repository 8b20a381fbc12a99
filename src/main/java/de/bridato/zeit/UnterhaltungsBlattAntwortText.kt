/*
 * Acts as a (String) -> Unit that passes each new reply text to unterhaltungsBlattSetzeAntwort.
 */
package de.bridato.zeit

import androidx.compose.runtime.MutableState

internal class UnterhaltungsBlattAntwortText(
    private val antwort: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        unterhaltungsBlattSetzeAntwort(antwort, it)
    }
}
