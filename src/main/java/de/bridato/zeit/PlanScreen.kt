package de.bridato.zeit

import androidx.compose.runtime.MutableState
import java.time.LocalDate

/** Lädt Schichten und Termine des Benutzers vom ersten bis zum letzten Tag des Monats [monat]. */
internal suspend fun lade(
    benutzer: Benutzer,
    laedt: MutableState<Boolean>,
    fehler: MutableState<String?>,
    monat: MutableState<LocalDate>,
    schichten: MutableState<List<Schicht>>,
    termine: MutableState<List<Termin>>,
) {
    val erster = monat.value.withDayOfMonth(1)
    val letzter = erster.withDayOfMonth(erster.lengthOfMonth())
    laedt.value = true
    fehler.value = null
    try {
        schichten.value = API.schichten(erster.toString(), letzter.toString(), benutzer.id.wert)
        termine.value = API.termine(erster.toString(), letzter.toString(), benutzer.id.wert)
    } catch (e: APIFehler) {
        fehler.value = e.klartext
    } catch (e: Exception) {
        fehler.value = Texte.s(R.string.plan_fehler)
    }
    laedt.value = false
}
