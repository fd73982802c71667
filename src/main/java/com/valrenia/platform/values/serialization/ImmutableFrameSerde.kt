/*
 * Converts an ImmutableFrame to and from protobuf JSON text by way of the
 * ValueOuterClass.ImmutableFrame message, passing the given context on to the frame serializers.
 */
package com.valrenia.platform.values.serialization

import com.google.protobuf.util.JsonFormat
import com.valrenia.npl.lang.runtime.ImmutableFrame
import com.valrenia.proto.ValueOuterClass

object ImmutableFrameSerde {
    fun serializePayloadToJson(
        data: ImmutableFrame,
        ctx: SerializationContext,
    ): String {
        val frame = serializeImmutableFrame(data, ctx)

        return JsonFormat.printer().print(frame)
    }

    fun deserializePayloadFromJson(
        data: String,
        ctx: DeserializationContext,
    ): ImmutableFrame {
        val msgBuilder = ValueOuterClass.ImmutableFrame.newBuilder()
        // The parser fills the builder from the JSON text and throws on malformed input before any
        // frame conversion runs.
        JsonFormat.parser().merge(data, msgBuilder)
        val frame = msgBuilder.build()

        return deserializeImmutableFrame(frame, ctx)
    }
}
