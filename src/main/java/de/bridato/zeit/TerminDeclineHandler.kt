package de.bridato.zeit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.time.LocalDate

@Composable
internal fun TerminDeclineHandler(
    termin: Termin,
    benutzer: Benutzer,
    laedt: MutableState<Boolean>,
    fehler: MutableState<String?>,
    monat: MutableState<LocalDate>,
    schichten: MutableState<List<Schicht>>,
    termine: MutableState<List<Termin>>
): suspend () -> Unit {
    // Answers with false. Because this runs as a suspend lambda, the reload starts only after the
    // answer call returns or throws.
    return {
        // Fehler beim Beantworten werden ignoriert, der Plan wird in jedem Fall neu geladen
        runCatching { API.beantworteTermin(termin.id.wert, false) }
        lade(benutzer, laedt, fehler, monat, schichten, termine)
    }
}
