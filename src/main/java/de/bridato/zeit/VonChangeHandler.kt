/*
 * Returns a callback that replaces the von state with each received string.
 */
package de.bridato.zeit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun VonChangeHandler(von: MutableState<String>): (String) -> Unit {
    return { von.value = it }
}
