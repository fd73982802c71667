/*
 * Turns Proto values into protobuf bytes or JSON, and parses them back from bytes. Writing uses
 * NopSerializationContext, so type references are not memoized. Reading needs a
 * DeserializationContext, whose configuration caps how deeply messages may nest.
 */
package com.valrenia.platform.values.serialization

import com.google.protobuf.CodedInputStream
import com.google.protobuf.util.JsonFormat
import com.valrenia.npl.lang.Proto
import com.valrenia.proto.ValueOuterClass

public object ProtoSerde {
    public fun deserializePayloadFromBytes(
        serialized: ByteArray,
        deserializationContext: DeserializationContext,
    ): Proto<*> {
        val inputStream =
            CodedInputStream.newInstance(serialized).apply {
                // With the default limit of 100, input nested more than 100 messages deep makes
                // parseFrom throw instead of recursing further.
                setRecursionLimit(deserializationContext.configuration.deserializationRecursionLimit)
            }
        val proto = ValueOuterClass.Proto.parseFrom(inputStream)

        return proto.deserializeProto(deserializationContext)
    }

    public fun serializePayloadToBytes(proto: Proto<*>): ByteArray {
        return serializePayload(proto).toByteArray()
    }

    public fun serializePayloadToJson(proto: Proto<*>): String {
        return JsonFormat.printer().print(serializePayload(proto))
    }

    private fun serializePayload(proto: Proto<*>): ValueOuterClass.Proto {
        return proto.serializeProto(NopSerializationContext)
    }
}
