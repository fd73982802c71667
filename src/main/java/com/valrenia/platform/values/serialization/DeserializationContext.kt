/*
 * Gives deserializers a protobuf configuration, per-TypeId type construction through memoize, and
 * direct meta type references by TypeId.
 */
package com.valrenia.platform.values.serialization

import com.valrenia.npl.lang.DirectMetaTypeRef
import com.valrenia.npl.lang.Type
import com.valrenia.npl.lang.TypeId

interface DeserializationContext {
    val configuration: ProtobufConfiguration

    fun memoize(typeId: TypeId, deserialize: () -> Type): Type

    fun typeRef(typeId: TypeId): DirectMetaTypeRef
}
