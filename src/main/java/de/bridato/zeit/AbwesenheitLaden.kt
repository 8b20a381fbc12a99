/*
 * Adapts the shared lade routine to a suspending function of a coroutine scope, handing it the
 * loading flag, request list, error and Freizeitausgleich states.
 */
package de.bridato.zeit

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class AbwesenheitLaden(
    private val laedt: MutableState<Boolean>,
    private val antraege: MutableState<List<Abwesenheit>>,
    private val fehler: MutableState<String?>,
    private val freizeit: MutableState<List<Freizeitausgleich>?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = lade(laedt, antraege, fehler, freizeit)
}
