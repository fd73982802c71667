/*
 * Builds a serialization context and a deserialization context on one TypeCache, with both backed
 * by the store map given to the constructor.
 */
package com.valrenia.platform.values.serialization

import com.valrenia.npl.lang.TypeId

/**
 * Keeps serialized types in an in-memory map.
 */
public class MemoryTypeSerializationContext(public val store: MutableMap<TypeId, StoredType> = LinkedHashMap()) {
    private val typeCache = TypeCache()
    public val sCtx: SerializationContext = typeCache.serializationContext { store[it.id] = it }
    /**
     * getValue throws for any id that has not been written to the store.
     */
    public val dCtx: DeserializationContext = typeCache.deserializationContext { store.getValue(it) }
}
