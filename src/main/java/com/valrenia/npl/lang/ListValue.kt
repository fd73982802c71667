/*
 * Holds a list of values and derives its list type from the elements.
 */
package com.valrenia.npl.lang

import java.util.Objects

class ListValue(override val value: List<Value>) : CollectionValue() {
    /**
     * Only the first element decides the type: if it is of type T, the list is typed as a list of
     * T even when later elements differ. An empty list becomes a list of AnyTypeRef.
     */
    override val type: TypeInstanceRef = value
        .firstNotNullOfOrNull { TypeRef.listValue(it.type) }
        ?: TypeRef.listValue(AnyTypeRef)

    override fun equals(other: Any?) = other is ListValue && value == other.value
    fun copy(value: List<Value>) = ListValue(value)
    override fun hashCode() = Objects.hashCode(value)
    override fun toString(): String = "${type.typeId}(${value.joinToString(", ")})"
}
