/*
 * Returns a release callback that shifts monat by one month after a long enough drag.
 */
package de.bridato.zeit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import java.time.LocalDate
import kotlin.math.abs

@Composable
internal fun PlanSwipeRelease(summe: MutableFloatState, monat: MutableState<LocalDate>): () -> Unit {
    return {
        // genug gewischt: Monat wechseln
        if (abs(summe.floatValue) > 60f) {
            // For example, a summe of -80 moves one month forward, +80 one back, and exactly ±60
            // changes nothing.
            monat.value = if (summe.floatValue < 0f) monat.value.plusMonths(1) else monat.value.minusMonths(1)
        }
        // The sum resets on every release, so each gesture starts from zero.
        summe.floatValue = 0f
    }
}
