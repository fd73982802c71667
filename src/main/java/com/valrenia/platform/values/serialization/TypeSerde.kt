/*
 * Encodes a compiled type's protobuf descriptor as bytes or as JSON via protobuf JsonFormat. Both
 * paths call doSerializeType with NopSerializationContext and the names of the type's parameters.
 */
package com.valrenia.platform.values.serialization

import com.google.protobuf.util.JsonFormat
import com.valrenia.proto.TypeOuterClass

/**
 * Function for serializing a [CompiledType] to a byte array or JSON string.
 */
object TypeSerde {
    fun serializePayloadToBytes(compiledType: CompiledType): ByteArray = serializePayload(compiledType).toByteArray()

    fun serializePayloadToJson(compiledType: CompiledType): String = serializePayload(compiledType).run { JsonFormat.printer().print(this) }

    private fun serializePayload(compiledType: CompiledType): TypeOuterClass.Type = compiledType.type.doSerializeType(NopSerializationContext, compiledType.typeParameters.map { p -> p.name })
}
