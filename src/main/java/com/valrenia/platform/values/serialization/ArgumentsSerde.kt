/*
 * Turns a list of Values into an Arguments protobuf message and back, converting each element
 * under the given context and keeping element order; the JSON methods wrap the same conversion
 * with protobuf's JsonFormat.
 */
package com.valrenia.platform.values.serialization

import com.google.protobuf.util.JsonFormat
import com.valrenia.npl.lang.Value
import com.valrenia.proto.ArgumentsOuter

object ArgumentsSerde {
    internal fun serializePayload(payload: List<Value>, ctx: SerializationContext) =
        ArgumentsOuter.Arguments.newBuilder()
            .addAllValues(payload.map { it.serializeValue(ctx) })
            .build()

    internal fun deserializePayload(message: ArgumentsOuter.Arguments, ctx: DeserializationContext): List<Value> {
        return message.valuesList.map { it.deserializeValue(ctx) }
    }

    fun serializePayloadToJson(data: List<Value>, ctx: SerializationContext): String {
        return JsonFormat.printer().print(serializePayload(data, ctx))
    }

    fun deserializePayloadFromJson(data: String, ctx: DeserializationContext): List<Value> {
        val msgBuilder = ArgumentsOuter.Arguments.newBuilder()
        // Malformed JSON makes merge throw before any Value is built.
        JsonFormat.parser().merge(data, msgBuilder)
        return deserializePayload(msgBuilder.build(), ctx)
    }
}
