/*
 * Set value holding an insertion-ordered element set and an element type, from which its SetType
 * is built.
 */
package com.valrenia.dpl.lang

import java.util.Objects

class SetValue(override val value: LinkedHashSet<Value>, param: Type) : CollectionValue(), GenericValue<SetValue> {
    val param = TypeUtils.writeType(param)
    override val type = SetType(this.param)

    /**
     * Equality and hash look only at the elements, so the element type is ignored.
     */
    override fun equals(other: Any?) = other is SetValue && value == other.value

    public fun copy(value: LinkedHashSet<Value>) = SetValue(value, param)

    override fun hashCode() = Objects.hashCode(value)
    override fun toString() = "${type.typeId}(${value.joinToString(", ")})"

    /**
     * Each element is storage-copied into a new set in the same order.
     */
    override fun storageCopy() = SetValue(value.mapTo(LinkedHashSet()) { it.storageCopy() }, param)

    override fun matchTemplateParameters(type: Type): SetValue {
        // Only a set typed AnyType is retyped to the given SetType's parameter, reusing the same
        // elements; any other set returns itself.
        return when (param) {
            AnyType -> {
                if (type !is SetType) {
                    throw IllegalStateException("Set value matched to non-Set type $type")
                }
                SetValue(value, type.param())
            }

            else -> this
        }
    }
}
