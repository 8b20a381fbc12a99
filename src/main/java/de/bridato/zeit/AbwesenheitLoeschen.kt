/*
 * Deletion runs as a coroutine in the given scope, so invoke returns at once. The reload follows
 * only a delete that returned normally, and an APIFehler from either step ends the sequence and
 * stores its klartext in the error state.
 */
package de.bridato.zeit

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Löscht einen Antrag und lädt anschließend neu. */
internal class AbwesenheitLoeschen(
    private val bereich: CoroutineScope,
    private val abwesenheit: Abwesenheit,
    private val laedt: MutableState<Boolean>,
    private val antraege: MutableState<List<Abwesenheit>>,
    private val fehler: MutableState<String?>,
    private val freizeit: MutableState<List<Freizeitausgleich>?>,
) : () -> Unit {

    override fun invoke() {
        bereich.launch {
            try {
                API.loescheAbwesenheit(abwesenheit.id.wert)
                lade(laedt, antraege, fehler, freizeit)
            } catch (e: APIFehler) {
                fehler.value = e.klartext
            }
        }
    }
}
