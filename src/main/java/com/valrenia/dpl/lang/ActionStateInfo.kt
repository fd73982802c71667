/*
 * Stores an action's state guards and transitions; checks availability per state.
 */
package com.valrenia.dpl.lang

class ActionStateInfo(
    val name: String,
    stateGuards: Set<String>,
    val alwaysTransitions: Boolean,
    val transitionsTo: Set<String>,
) {
    val guards = stateGuards.filter { it != "currentState" }.toSet()

    fun availableForState(state: String): Boolean {
        // Empty guards allow any state; guards {a} allow a and reject b.
        return guards.isEmpty() || guards.contains(state)
    }
}
