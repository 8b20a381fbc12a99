/*
 * Accepts a picked end date only when it is not before the start date, so the same day is allowed
 * and an earlier pick is ignored.
 */
package de.bridato.zeit

import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class BisGewaehlt(
    private val von: MutableState<LocalDate>,
    private val bis: MutableState<LocalDate>,
) : (LocalDate) -> Unit {
    override fun invoke(it: LocalDate) {
        if (!it.isBefore(von.value)) bis.value = it
    }
}
