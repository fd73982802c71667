package com.valrenia.platform.values.serialization

import com.google.common.base.Objects
import com.valrenia.npl.lang.TypeId
import com.valrenia.npl.lang.TypeParameter

import java.util.Arrays

/**
 * @property id: Type Identifier
 * @property typeParameters: List of type parameters for the given type
 * @property protobuf: Serialized type descriptor
 *
 * Represents a type as it is handed to and from a type store.
 */
data class StoredType(val id: TypeId, val typeParameters: List<TypeParameter>, val protobuf: ByteArray) {
    override fun equals(other: Any?): Boolean =
        other is StoredType &&
            id == other.id &&
            typeParameters == other.typeParameters &&
            Arrays.equals(protobuf, other.protobuf)

    override fun hashCode(): Int = Objects.hashCode(id, typeParameters, Arrays.hashCode(protobuf))
}
