/*
 * Serializes an Op and immediately deserializes the result, returning an Op rebuilt from its
 * protobuf form.
 */
package com.valrenia.platform.values.serialization

import com.valrenia.npl.lang.Op

public fun opRoundTrip(
    op: Op,
    serializationContext: SerializationContext,
    deserializationContext: DeserializationContext,
): Op {
    return op.serializeOp(serializationContext).deserializeOp(deserializationContext)
}
