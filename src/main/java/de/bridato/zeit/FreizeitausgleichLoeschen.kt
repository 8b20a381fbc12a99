/*
 * Launches the deletion of one Freizeitausgleich in the given scope and returns without waiting.
 * The reload of both lists runs only if the delete call returns normally. An APIFehler from the
 * delete or the reload is caught and its klartext written to the error state.
 */
package de.bridato.zeit

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Löscht einen Freizeitausgleich und lädt anschließend neu. */
internal class FreizeitausgleichLoeschen(
    private val bereich: CoroutineScope,
    private val ausgleich: Freizeitausgleich,
    private val laedt: MutableState<Boolean>,
    private val antraege: MutableState<List<Abwesenheit>>,
    private val fehler: MutableState<String?>,
    private val freizeit: MutableState<List<Freizeitausgleich>?>,
) : () -> Unit {

    override fun invoke() {
        bereich.launch {
            try {
                API.loescheFreizeitausgleich(ausgleich.id.wert)
                lade(laedt, antraege, fehler, freizeit)
            } catch (e: APIFehler) {
                fehler.value = e.klartext
            }
        }
    }
}
