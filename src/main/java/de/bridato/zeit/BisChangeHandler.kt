/*
 * Returns a callback that replaces the bis state with each received string.
 */
package de.bridato.zeit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun BisChangeHandler(bis: MutableState<String>): (String) -> Unit {
    return { bis.value = it }
}
