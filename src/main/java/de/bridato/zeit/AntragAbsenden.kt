/*
 * Keeps the form's current states and, when invoked, hands them to senden with the scope, running
 * flag, error state and completion callback.
 */
package de.bridato.zeit

import androidx.compose.runtime.MutableState
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope

/** Sendet den ausgefüllten Antrag. */
internal class AntragAbsenden(
    private val bereich: CoroutineScope,
    private val laeuft: MutableState<Boolean>,
    private val fehler: MutableState<String?>,
    private val fertig: () -> Unit,
    private val typ: MutableState<AntragsTyp>,
    private val von: MutableState<LocalDate>,
    private val bis: MutableState<LocalDate>,
    private val notiz: MutableState<String>,
) : () -> Unit {

    override fun invoke() {
        // The state holders are stored rather than their values, so each call passes the live form
        // states.
        senden(bereich, laeuft, fehler, fertig, typ, von, bis, notiz)
    }
}
