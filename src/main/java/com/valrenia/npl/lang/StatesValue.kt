/*
 * Runtime value that exposes the states of the StatesType its type reference resolves to.
 */
package com.valrenia.npl.lang

class StatesValue(override val type: TypeInstanceRef) : Value() {
    /**
     * The cast throws ClassCastException if the type does not resolve to a StatesType.
     */
    val values: List<StateValue> = (type.resolved as StatesType).values

    override fun valuesInside(): List<Value> = emptyList()

    fun stateValueFor(stateName: String): StateValue? = values.lastOrNull { it.name == stateName }

    override fun toString(): String = "${values.map(StateValue::toStringWithModifier)}"
}
