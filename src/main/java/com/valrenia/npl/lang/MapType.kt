/*
 * Describes a Map type whose two type arguments are the key type and the value type.
 */
package com.valrenia.npl.lang

class MapType(keyType: TypeInstanceRef, valueType: TypeInstanceRef) :
    Type("Map", listOf(keyType, valueType)) {

    override fun metaTypeRef() = TypeRef.map
    override fun typeInstanceRef(usageSite: SourceInfo?) = TypeRef.mapValue(keyType(), valueType())
    override fun canBeGeneric() = true

    /**
     * A map passes only if every key matches the key type and every value matches the value type,
     * so an empty map always passes.
     */
    override fun acceptsValue(input: Value, typeMatchMode: TypeMatchMode) =
        input is MapValue
            && input.value.keys.all { keyType().acceptsValue(it, typeMatchMode) }
            && input.value.values.all { valueType().acceptsValue(it, typeMatchMode) }

    /**
     * The constructor builds a two-element argument list, so first() is the key type and last() is
     * the value type.
     */
    fun keyType(): TypeInstanceRef = typeArguments.first()
    fun valueType(): TypeInstanceRef = typeArguments.last()

}
