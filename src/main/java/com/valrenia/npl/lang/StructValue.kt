/*
 * Runtime struct instance: a type reference plus field values keyed by member name, compared by
 * value.
 */
package com.valrenia.npl.lang

import java.util.Objects

class StructValue(override val type: TypeInstanceRef, val slots: Map<String, Value>) : Value() {
    /**
     * Equal only to another StructValue with an equal type and equal slots; hashCode combines the
     * same two.
     */
    override fun equals(other: Any?): Boolean =
        when (other) {
            !is StructValue -> false
            else -> this.type == other.type && this.slots == other.slots
        }

    override fun hashCode(): Int = Objects.hash(type, slots)

    /**
     * Renders as, for example, T { a: 1, b: 2 }.
     */
    override fun toString(): String = "${type.typeId} { ${slots.entries.joinToString { "${it.key}: ${it.value}" }} }"

    override fun valuesInside(): List<Value> = slots.values.toList()

    /**
     * Returns null unless the type is a direct ref to a PositionalSubstituteRef whose meta type
     * resolves to a MetaType, and then returns that MetaType's type.
     */
    fun genericTypeWithOriginalTypeArguments(): Type? = (type as? DirectTypeInstanceRef)?.ref
        ?.let { it as? PositionalSubstituteRef }
        ?.metaTypeRef
        ?.actualType
        ?.let { it as? MetaType }
        ?.type
}
