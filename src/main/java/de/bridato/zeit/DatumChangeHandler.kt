package de.bridato.zeit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.time.LocalDate

@Composable
internal fun DatumChangeHandler(datum: MutableState<LocalDate>): (LocalDate) -> Unit {
    // Replaces the date with the picked one.
    return { datum.value = it }
}
