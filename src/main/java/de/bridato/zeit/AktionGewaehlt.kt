/*
 * Wraps a string-taking callback so that each chosen action token is passed to loesAus along with
 * the same stored state, scope, context and model.
 */
package de.bridato.zeit

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class AktionGewaehlt(
    private val offeneAktion: MutableState<String?>,
    private val frageStandort: MutableState<Boolean>,
    private val bereich: CoroutineScope,
    private val ctx: Context,
    private val modell: StempelModell,
) : (String) -> Unit {
    override fun invoke(it: String) =
        loesAus(offeneAktion, frageStandort, bereich, ctx, modell, it)
}
