/*
 * Enum value identified by its type ref and variant name. Equality and hashing use both, and it
 * prints as typeId.variant.
 */
package com.valrenia.npl.lang

import java.util.Objects

class EnumValue(override val type: ProtoRef, val variant: String) : Value() {
    override fun equals(other: Any?): Boolean =
        if (other !is EnumValue) false
        else type == other.type && variant == other.variant

    override fun hashCode(): Int = Objects.hash(type, variant)
    override fun valuesInside(): List<Value> = emptyList()
    override fun toString(): String {
        return "${type.typeId}.$variant"
    }
}
