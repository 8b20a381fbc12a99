package de.bridato.zeit

import androidx.compose.runtime.MutableFloatState
import kotlin.math.abs

/**
 * Beim Loslassen springt's auf den benachbarten Reiter, wenn weit genug gezogen;
 * danach wird die Wischsumme zurückgesetzt.
 */
private class AuroraTabLeisteSwipeEnd(
    private val reiter: Reiter,
    private val onReiterGewählt: (Reiter) -> Unit,
    private val verschiebung: MutableFloatState
) : () -> Unit {
    override fun invoke() {
        // A summed drag beyond 40 in either direction counts as a swipe. Smaller drags change no
        // tab.
        if (abs(verschiebung.floatValue) > 40f) {
            val alle = Reiter.entries
            val index = alle.indexOf(reiter)
            // A negative sum (drag left) selects the next tab, a positive one the previous tab.
            val ziel = if (verschiebung.floatValue < 0) index + 1 else index - 1
            // On the first or last tab the target is out of range, so nothing is selected.
            if (ziel in alle.indices) onReiterGewählt(alle[ziel])
        }
        // Reset in every case, even below the threshold, so the next gesture starts from zero.
        verschiebung.floatValue = 0f
    }
}
