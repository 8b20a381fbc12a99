package de.bridato.zeit

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** Antwort von `/device/mandanten`: die Mandanten des Servers; gezählt, nicht gelesen. */
@Serializable
data class MandantenAntwort(val mandanten: List<JsonElement> = emptyList())
