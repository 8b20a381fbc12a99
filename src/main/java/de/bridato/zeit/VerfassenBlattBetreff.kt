/*
 * Forwards each new subject text to verfassenBlattSetzeBetreff with the held state.
 */
package de.bridato.zeit

import androidx.compose.runtime.MutableState

internal class VerfassenBlattBetreff(
    private val betreff: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        verfassenBlattSetzeBetreff(betreff, it)
    }
}
