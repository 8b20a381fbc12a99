/*
 * Reads an ID from JSON as the text of any primitive value, so 42 and "42" give the same FlexID,
 * and always writes it back as a string.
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

object FlexIDSerializer : KSerializer<FlexID> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("FlexID", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): FlexID {
        if (decoder is JsonDecoder) {
            val el = decoder.decodeJsonElement()
            // jsonPrimitive throws for an object or array, and a bare number 42 becomes the text
            // "42".
            return FlexID(el.jsonPrimitive.content)
        }
        return FlexID(decoder.decodeString())
    }

    override fun serialize(encoder: Encoder, value: FlexID) {
        encoder.encodeString(value.wert)
    }
}
