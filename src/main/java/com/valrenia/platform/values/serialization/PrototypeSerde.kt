/*
 * Converts prototype values to and from protobuf bytes by way of ValueOuterClass.Proto, with the
 * context objects driving each direction's conversion.
 */
package com.valrenia.platform.values.serialization

import com.google.protobuf.CodedInputStream
import com.valrenia.npl.lang.Proto
import com.valrenia.proto.ValueOuterClass

object PrototypeSerde {
    fun deserializePayloadFromBytes(
        serialized: ByteArray,
        deserializationContext: DeserializationContext,
    ): Proto<*> {
        val stream = CodedInputStream.newInstance(serialized)
        // The limit comes from the context configuration, so input nested past it makes protobuf
        // parsing throw instead of recursing without bound.
        stream.setRecursionLimit(deserializationContext.configuration.deserializationRecursionLimit)
        val proto = ValueOuterClass.Proto.parseFrom(stream)
        return proto.deserializeProto(deserializationContext)
    }

    fun serializePayloadToBytes(
        proto: Proto<*>,
        ctx: SerializationContext,
    ): ByteArray {
        val proto = proto.serializeProto(ctx)
        return proto.toByteArray()
    }
}
