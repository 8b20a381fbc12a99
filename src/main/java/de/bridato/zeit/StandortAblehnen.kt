/*
 * Records refused location consent, runs any parked action through fuehreAus, then clears the
 * parked action.
 */
package de.bridato.zeit

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal suspend fun standortAblehnen(
    offeneAktion: MutableState<String?>,
    bereich: CoroutineScope,
    ctx: Context,
    modell: StempelModell,
) {
    Standort.setzeEinwilligung(false)
    offeneAktion.value?.let { fuehreAus(bereich, ctx, modell, it) }
    // Cleared so a later call cannot rerun it.
    offeneAktion.value = null
}
