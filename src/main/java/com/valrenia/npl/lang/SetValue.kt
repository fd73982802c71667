/*
 * Insertion-ordered set Value whose type is taken from its elements but whose equality ignores
 * that type.
 */
package com.valrenia.npl.lang

import java.util.Objects

class SetValue(override val value: LinkedHashSet<Value>) : CollectionValue() {
    /**
     * Takes the first non-null TypeRef.setValue of an element's type; an empty set falls back to
     * AnyTypeRef.
     */
    override val type =
        value
            .firstNotNullOfOrNull { TypeRef.setValue(it.type) }
            ?: TypeRef.setValue(AnyTypeRef)

    /**
     * Compares elements only; set equality ignores order, so {a, b} equals {b, a}.
     */
    override fun equals(other: Any?): Boolean =
        if (other !is SetValue) {
            false
        } else {
            value == other.value
        }

    fun copy(value: LinkedHashSet<Value>) = SetValue(value)

    override fun hashCode(): Int = Objects.hashCode(value)

    override fun toString(): String = "${type.typeId}(${value.joinToString(", ")})"
}
