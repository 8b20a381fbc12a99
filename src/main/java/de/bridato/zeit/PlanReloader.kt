/*
 * Wraps a call to lade in an argument-free suspend callback, capturing benutzer and all plan
 * states so a caller can trigger a reload.
 */
package de.bridato.zeit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.time.LocalDate

@Composable
internal fun PlanReloader(
    benutzer: Benutzer,
    laedt: MutableState<Boolean>,
    fehler: MutableState<String?>,
    monat: MutableState<LocalDate>,
    schichten: MutableState<List<Schicht>>,
    termine: MutableState<List<Termin>>
): suspend () -> Unit {
    return { lade(benutzer, laedt, fehler, monat, schichten, termine) }
}
