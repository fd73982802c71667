/*
 * Callback through which type serialization offers each type ref's protobuf, produced lazily by
 * serialize, to an implementation.
 */
package com.valrenia.platform.values.serialization

import com.valrenia.npl.lang.DirectMetaTypeRef
import com.valrenia.proto.TypeOuterClass

interface SerializationContext {
    fun memoizeTypeRef(
        metaTypeRef: DirectMetaTypeRef,
        serialize: () -> TypeOuterClass.Type,
    )
}
