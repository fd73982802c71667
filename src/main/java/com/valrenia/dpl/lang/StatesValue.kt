/*
 * Runtime value holding a list of states, whose type is built from that same list.
 */
package com.valrenia.dpl.lang

public class StatesValue(public val values: List<StateValue> = emptyList()) : Value() {
    /**
     * A new StatesType is built for each value.
     */
    public override val type: StatesType = StatesType(values)

    public fun stateValueFor(stateName: String): StateValue? = values.findLast { it.name == stateName }

    /**
     * The new value wraps the same list, so the StateValue entries are shared.
     */
    public override fun storageCopy(): StatesValue = StatesValue(values)
}
