/*
 * Wraps one optional Value, where null stands for an empty option; equality, hashing and
 * inner-value listing all go by that wrapped value.
 */
package com.valrenia.npl.lang

import java.util.Objects

class LegacyOptionValue(val value: Value? = null) : Value() {
    /**
     * The type is always the bare legacy option instance, whatever the wrapped value's type.
     */
    override val type = (TypeRef.legacyOption.instance() as DirectTypeInstanceRef)

    fun copy(value: Value?) = LegacyOptionValue(value)
    override fun equals(other: Any?) = other is LegacyOptionValue && value == other.value
    override fun hashCode() = Objects.hashCode(value)
    /**
     * An empty option prints as the type id followed by empty parentheses.
     */
    override fun toString() = "${type.typeId}(${value ?: ""})"
    override fun valuesInside(): List<Value> = value?.let { listOf(it) } ?: emptyList()
}
