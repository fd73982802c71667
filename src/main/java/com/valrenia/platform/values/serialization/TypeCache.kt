/*
 * Shares type caches between protobuf serialization and deserialization. deserializationContext
 * resolves ids to DirectMetaTypeRef objects and registers each ref before parsing its stored
 * protobuf, so recursive references find it. It also memoizes deserialized types by id.
 * serializationContext forwards each type ref to putType only the first time its id is seen. Each
 * collection is guarded by synchronizing on itself, and clear empties all three.
 */
package com.valrenia.platform.values.serialization

import com.valrenia.npl.lang.DirectMetaTypeRef
import com.valrenia.npl.lang.Type
import com.valrenia.npl.lang.TypeId
import com.valrenia.npl.lang.TypeId.Companion.toTypeRefName
import com.valrenia.npl.lang.UnknownType
import com.valrenia.proto.TypeOuterClass

class TypeCache(private val protobufConfiguration: ProtobufConfiguration = ProtobufConfiguration()) {
    /**
     * Refs built by typeRef, keyed by type id; also used as the outer lock by memoize.
     */
    private val metaTypeCache = mutableMapOf<TypeId, DirectMetaTypeRef>()
    /**
     * Ids already handed to putType by a serialization context.
     */
    private val metaTypeIds = mutableSetOf<TypeId>()
    private val typeCache = mutableMapOf<TypeId, Type>()

    /**
     * @param getType: Retrieve [StoredType] for given type id
     * @return: [DeserializationContext] to use with compiled types
     */
    fun deserializationContext(getType: (TypeId) -> StoredType) =
        object : DeserializationContext {
            override val configuration: ProtobufConfiguration = protobufConfiguration

            // Locks metaTypeCache before typeCache; deserialize runs with both held, and a nested
            // typeRef on the same thread re-enters rather than blocks.
            override fun memoize(
                typeId: TypeId,
                deserialize: () -> Type,
            ) = synchronized(metaTypeCache) {
                synchronized(typeCache) {
                    // deserialize runs at most once per id until clear is called.
                    if (!typeCache.containsKey(typeId)) {
                        typeCache[typeId] = deserialize()
                    }
                    typeCache.getValue(typeId)
                }
            }

            override fun typeRef(typeId: TypeId) =
                synchronized(metaTypeCache) {
                    if (!metaTypeCache.containsKey(typeId)) {
                        // getType is consulted only on a cache miss.
                        val typeDTO = getType(typeId)

                        // The ref is cached before its actual type is deserialized, so recursive types
                        // resolve to the same ref.
                        val ref =
                            DirectMetaTypeRef(
                                name = typeId.toTypeRefName(),
                                actualType = UnknownType,
                                typeParameters = typeDTO.typeParameters,
                            )
                        metaTypeCache[typeId] = ref
                        val type = TypeOuterClass.Type.parseFrom(typeDTO.protobuf)
                        // Passing this context lets nested references resolve through the same
                        // caches, including back to this ref.
                        ref.actualType = type.deserializeType(this)
                    }
                    metaTypeCache.getValue(typeId)
                }
        }

    /**
     * @param putType: Function that takes a [StoredType] and records it.
     * @return: [SerializationContext] to use with compiled types
     */
    fun serializationContext(putType: (StoredType) -> Unit) =
        object : SerializationContext {
            override fun memoizeTypeRef(
                metaTypeRef: DirectMetaTypeRef,
                serialize: () -> TypeOuterClass.Type,
            ) = synchronized(metaTypeIds) {
                val typeId = TypeId.parse(metaTypeRef.name)
                if (!metaTypeIds.contains(typeId)) {
                    // The id is recorded before serialize runs, so a self-referencing type that
                    // reaches this method again returns without storing twice.
                    metaTypeIds.add(typeId)
                    val typeProtobuf = serialize().toByteArray()
                    putType(
                        StoredType(
                            typeId,
                            metaTypeRef.typeParameters,
                            typeProtobuf,
                        ),
                    )
                }
            }
        }

    /**
     * Each collection is cleared under its own lock, so clearing is not atomic across the three.
     */
    fun clear() {
        synchronized(typeCache) { typeCache.clear() }
        synchronized(metaTypeCache) { metaTypeCache.clear() }
        synchronized(metaTypeIds) { metaTypeIds.clear() }
    }
}
