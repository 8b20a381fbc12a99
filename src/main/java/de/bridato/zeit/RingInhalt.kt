/*
 * Provides the centre content of a ring as a composable BoxScope extension, tying RingMitte's
 * callback to loesAus with the fixed token "clock_in".
 */
package de.bridato.zeit

import android.content.Context
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.CoroutineScope

internal class RingInhalt(
    private val modell: StempelModell,
    private val ringGroesse: Dp,
    private val offeneAktion: MutableState<String?>,
    private val frageStandort: MutableState<Boolean>,
    private val bereich: CoroutineScope,
    private val ctx: Context,
) {
    @Composable
    fun BoxScope.Inhalt() {
        // ringGroesse.value hands over the raw Float number of the Dp, not a Dp.
        RingMitte(modell, ringGroesse.value) {
            loesAus(offeneAktion, frageStandort, bereich, ctx, modell, "clock_in")
        }
    }
}
