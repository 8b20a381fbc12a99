/*
 * Forwards each new text value to verfassenBlattSetzeText with the held state.
 */
package de.bridato.zeit

import androidx.compose.runtime.MutableState

internal class VerfassenBlattText(
    private val text: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        verfassenBlattSetzeText(text, it)
    }
}
