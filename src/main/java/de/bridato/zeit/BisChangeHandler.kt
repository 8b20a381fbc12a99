package de.bridato.zeit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun BisChangeHandler(bis: MutableState<String?>): (String) -> Unit {
    // Stores the text as typed. This handler never sets bis back to null.
    return { bis.value = it }
}
