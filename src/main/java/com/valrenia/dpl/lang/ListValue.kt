/*
 * Holds a runtime list with its element type, and builds its List type from that element type.
 */
package com.valrenia.dpl.lang

class ListValue(
    override val value: List<Value>,
    param: Type,
) : CollectionValue(),
    GenericValue<ListValue> {
    val param = TypeUtils.writeType(param)
    override val type = ListType(this.param as TypeOrTypeRef)

    /**
     * Equality and hash use only the elements, so two lists with equal elements but different
     * element types are equal.
     */
    override fun equals(other: Any?) = other is ListValue && value == other.value

    fun copy(value: List<Value>): ListValue = ListValue(value, param)

    override fun hashCode() = value.hashCode()

    override fun toString(): String = "${type.typeId}(${value.joinToString(", ")})"

    override fun storageCopy() = ListValue(value.map { it.storageCopy() }, param)

    override fun matchTemplateParameters(type: Type): ListValue =
        when {
            // Only a list whose element type is AnyType takes the element type of the target List
            // type; any other list is returned unchanged.
            param == AnyType -> {
                if (type !is ListType) throw IllegalStateException("List value matched to non-List type $type")
                ListValue(value, type.param())
            }

            else -> this
        }
}
