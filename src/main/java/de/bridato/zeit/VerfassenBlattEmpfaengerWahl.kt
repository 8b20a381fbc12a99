/*
 * Selects the captured recipient by passing it and the target state to verfassenBlattSetzeZiel.
 */
package de.bridato.zeit

import androidx.compose.runtime.MutableState

internal class VerfassenBlattEmpfaengerWahl(
    private val e: Empfaenger,
    private val ziel: MutableState<Empfaenger?>,
) : () -> Unit {
    override fun invoke() {
        verfassenBlattSetzeZiel(ziel, e)
    }
}
