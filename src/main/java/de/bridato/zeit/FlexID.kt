package de.bridato.zeit

import kotlinx.serialization.Serializable

/** ID, die als String oder Zahl ankommen kann — wir vereinheitlichen als String. */
@Serializable(with = FlexIDSerializer::class)
data class FlexID(val wert: String)
