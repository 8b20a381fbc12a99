/*
 * Returns a drag callback that adds each signed drag delta to summe.
 */
package de.bridato.zeit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputChange

@Composable
internal fun PlanSwipeDrag(summe: MutableFloatState): (PointerInputChange, Float) -> Unit {
    // The pointer change is ignored, so the sum only tracks distance and direction.
    return { _, d ->
        summe.floatValue += d
    }
}
