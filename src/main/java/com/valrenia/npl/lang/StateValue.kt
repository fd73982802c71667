/*
 * Represents one named state as a runtime value whose identity is its name alone; the modifier
 * only changes how it is rendered with markers.
 */
package com.valrenia.npl.lang

class StateValue(val name: String, val modifier: StateModifier = StateModifier.DEFAULT) : Value() {
    override val type: TypeInstanceRef =
        TypeRef.stateValue

    override fun valuesInside(): List<Value> = emptyList()

    /**
     * Equality and hashCode use only the name, so two values that differ only in modifier are
     * equal.
     */
    override fun equals(other: Any?): Boolean = other != null && other is StateValue && name == other.name

    override fun hashCode(): Int = name.hashCode()

    override fun toString(): String = name

    /**
     * Appends one marker character for FINAL, another for INITIAL, and a third for every other
     * modifier.
     */
    fun toStringWithModifier(): String =
        name +
            when (modifier) {
                StateModifier.FINAL -> "\u24bb"
                StateModifier.INITIAL -> "\u24be"
                else -> "\u24ea"
            }
}
