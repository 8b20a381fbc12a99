/*
 * Saves a new appointment from the sheet's form state. As a () -> Unit it can be passed straight
 * as a click handler. Calling it sets the busy flag, clears the error and launches a coroutine in
 * the given scope, which sends the fields to API.neuerTermin. On success it calls fertig; on
 * failure it writes an error text.
 */
package de.bridato.zeit

import androidx.compose.runtime.MutableState
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Speichert den neuen Termin aus dem Termin-Blatt; Fehler landen im Fehlertext.
internal class TerminBlattSpeichern(
    private val bereich: CoroutineScope,
    private val laeuft: MutableState<Boolean>,
    private val fehler: MutableState<String?>,
    private val benutzer: Benutzer,
    private val fertig: () -> Unit,
    private val titel: MutableState<String>,
    private val beschreibung: MutableState<String>,
    private val datum: MutableState<LocalDate>,
    private val von: MutableState<String>,
    private val bis: MutableState<String>,
    private val art: MutableState<TerminArt>,
) : () -> Unit {
    /**
     * Field values are read when the coroutine body runs, not when invoke is called.
     */
    override fun invoke() {
        laeuft.value = true
        fehler.value = null
        bereich.launch {
            try {
                // The date goes as ISO yyyy-MM-dd via LocalDate.toString, art as its roh value,
                // and von and bis unchanged.
                API.neuerTermin(
                    benutzer.id.wert,
                    titel.value,
                    beschreibung.value,
                    datum.value.toString(),
                    von.value,
                    bis.value,
                    art.value.roh,
                )
                fertig()
            } catch (fe: APIFehler) {
                // APIFehler is caught first so its klartext wins over the generic text; an
                // exception from fertig also ends in the generic text.
                fehler.value = fe.klartext
            } catch (e: Exception) {
                fehler.value = Texte.s(R.string.plan_termin_fehler)
            }
            // Neither catch rethrows, so the busy flag is cleared after success and after either
            // failure.
            laeuft.value = false
        }
    }
}
