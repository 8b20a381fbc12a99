/*
 * Adds each horizontal drag step to a mutable float state, which keeps the running swipe distance.
 */
package de.bridato.zeit

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputChange

/**
 * Summiert die horizontale Wischstrecke auf.
 */
private class AuroraTabLeisteSwipeDrag(
    private val verschiebung: MutableFloatState
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(
        pointerIn: PointerInputChange,
        dx: Float,
    ) {
        // The sign is kept, so left and right drags cancel out in the sum.
        verschiebung.floatValue += dx
    }
}
