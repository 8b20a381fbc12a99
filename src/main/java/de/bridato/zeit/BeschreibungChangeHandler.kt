/*
 * Returns a callback that overwrites the beschreibung state with each string it receives.
 */
package de.bridato.zeit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun BeschreibungChangeHandler(beschreibung: MutableState<String>): (String) -> Unit {
    return { beschreibung.value = it }
}
