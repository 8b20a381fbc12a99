package de.bridato.zeit

// Darstellungsart des Rings.
sealed class RingModus {
    /** Fortschritt mit dem Anteil [anteil]. */
    data class Fortschritt(val anteil: Double) : RingModus()

    /** Nur die Spur. */
    data object NurSpur : RingModus()

    /** Wartezustand. */
    data object Wartet : RingModus()
}
