/*
 * Sets the start date and moves an earlier end date up to it, so after the call bis is never
 * before von.
 */
package de.bridato.zeit

import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class VonGewaehlt(
    private val von: MutableState<LocalDate>,
    private val bis: MutableState<LocalDate>,
) : (LocalDate) -> Unit {
    override fun invoke(it: LocalDate) {
        von.value = it
        if (bis.value.isBefore(it)) bis.value = it
    }
}
