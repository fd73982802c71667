/*
 * Holds an insertion-ordered map of values and derives its map type from the entries.
 */
package com.valrenia.npl.lang

import java.util.Objects

class MapValue(val value: LinkedHashMap<out Value, out Value>) : Value() {
    /**
     * The first entry alone decides the key and value types. An empty map is typed as a map from
     * AnyTypeRef to AnyTypeRef.
     */
    override val type = value
        .firstNotNullOfOrNull { (key, value) -> TypeRef.mapValue(key.type, value.type) }
        ?: TypeRef.mapValue(AnyTypeRef, AnyTypeRef)

    override fun equals(other: Any?) = other is MapValue && this.value == other.value
    override fun hashCode() = Objects.hashCode(value)
    override fun toString(): String = "${type.typeId}(${value.entries.joinToString(", ") { "${it.key} => ${it.value}" }})"
    /**
     * Keys are left out, so only the map's values count as the values inside it.
     */
    override fun valuesInside(): List<Value> = value.values.toList()
}
