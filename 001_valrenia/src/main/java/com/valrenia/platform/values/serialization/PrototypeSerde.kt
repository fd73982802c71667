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
        stream.setRecursionLimit(deserializationContext.configuration.deserializationRecursionLimit)
        val proto = ValueOuterClass.Proto.parseFrom(stream)
        return deserializeProto(proto, deserializationContext)
    }

    fun serializePayloadToBytes(
        proto: Proto<*>,
        ctx: SerializationContext,
    ): ByteArray {
        val proto = serializeProto(proto, ctx)
        return proto.toByteArray()
    }
}
