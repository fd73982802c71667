/*
 * Type for a group of named states, built from a list of StateValue entries that state-name
 * lookups and member lookups search by name. Each matching name becomes a member typed as the
 * single-state type.
 */
package com.valrenia.dpl.lang

public class StatesType(public val values: List<StateValue> = emptyList()) : Type(name = "states"), HasMembers {
    /**
     * With duplicate names the later entry wins: for [a, b, a] this returns the second a.
     */
    public fun stateValueFor(stateName: String): StateValue? = values.findLast { it.name == stateName }

    public override fun findMember(name: String): Member? {
        val value = values.findLast { it.name == name }
        return if (value != null) {
            // The member takes the found value's name and StateType, whatever modifier that value
            // carries.
            Member(name = value.name, type = StateType)
        } else {
            null
        }
    }

    /**
     * Only the value's class is checked, so any StatesValue or LegacyStatesValue matches, whatever
     * states this type lists.
     */
    public override fun acceptsValue(input: Value): Boolean =
        input is StatesValue || input is LegacyStatesValue

    public companion object {
        public val EMPTY: StatesType = StatesType(emptyList())
    }
}
