/*
 * Returns a callback that replaces the titel state with each received string.
 */
package de.bridato.zeit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun TitelChangeHandler(titel: MutableState<String>): (String) -> Unit {
    return { titel.value = it }
}
