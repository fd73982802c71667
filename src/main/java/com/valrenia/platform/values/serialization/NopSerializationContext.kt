/*
 * A SerializationContext that ignores every memoizeTypeRef call and never invokes serialize, so no
 * type definitions are recorded.
 */
package com.valrenia.platform.values.serialization

import com.valrenia.npl.lang.DirectMetaTypeRef
import com.valrenia.proto.TypeOuterClass

internal object NopSerializationContext : SerializationContext {
    override fun memoizeTypeRef(
        metaTypeRef: DirectMetaTypeRef,
        serialize: () -> TypeOuterClass.Type,
    ) {
        // noop
    }
}
