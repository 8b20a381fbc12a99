/*
 * Reads a number from JSON whether it arrives bare or quoted, and writes it back as a double.
 */
package de.bridato.zeit

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.jsonPrimitive

object FlexNumSerializer : KSerializer<FlexNum> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("FlexNum", PrimitiveKind.DOUBLE)

    override fun deserialize(decoder: Decoder): FlexNum {
        if (decoder is JsonDecoder) {
            val el = decoder.decodeJsonElement()
            // Both "12.5" and 12.5 give 12.5, and text that does not parse, such as "abc", becomes
            // 0.0 instead of failing.
            return FlexNum(el.jsonPrimitive.content.toDoubleOrNull() ?: 0.0)
        }
        // Nicht-JSON-Decoder
        return FlexNum(decoder.decodeDouble())
    }

    override fun serialize(encoder: Encoder, value: FlexNum) {
        // A value that was read from a quoted string is written back as a bare number.
        encoder.encodeDouble(value.wert)
    }
}
