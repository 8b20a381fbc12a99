package de.bridato.zeit

import kotlinx.serialization.Serializable
import kotlin.math.roundToInt

/** Zahl, die als String ODER Zahl ankommen kann. */
@Serializable(with = FlexNumSerializer::class)
data class FlexNum(val wert: Double) {
    /**
     * Rounds to nearest with ties upward: 12.5 gives 13; NaN throws.
     */
    val minuten: Int get() = wert.roundToInt()
}
