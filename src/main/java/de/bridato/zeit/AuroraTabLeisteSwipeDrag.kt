package de.bridato.zeit

import androidx.compose.runtime.MutableFloatState

/**
 * WISCHEN-UX: Summiert die horizontale Wischstrecke auf.
 */
private class AuroraTabLeisteSwipeDrag(
    private val verschiebung: MutableFloatState
) : kotlin.jvm.functions.Function2<
        androidx.compose.ui.input.pointer.PointerInputChange,
        kotlin.Float,
        kotlin.Unit,
    > {
    override fun invoke(
        pointerIn: androidx.compose.ui.input.pointer.PointerInputChange,
        dx: kotlin.Float,
    ) {
        // Adds the signed delta so the end handler can read the direction. Only the end handler
        // resets the sum.
        verschiebung.floatValue += dx
    }
}
