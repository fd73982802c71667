/*
 * Describes a Map type whose first parameter is the key type and whose last parameter is the value
 * type.
 */
package com.valrenia.dpl.lang

class MapType(
    key: TypeOrTypeRef,
    value: TypeOrTypeRef,
) : Type("Map", listOf(key, value)) {
    fun keyType() = typeParams.first().resolve()

    fun valueType() = typeParams.last().resolve()
}
