package de.bridato.zeit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.time.LocalDate

@Composable
private fun DatumChangeHandler(datum: MutableState<LocalDate?>): (LocalDate) -> Unit {
    // Only ever sets a date. It never clears datum back to null.
    return { datum.value = it }
}
