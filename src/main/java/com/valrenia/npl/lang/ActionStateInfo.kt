/*
 * Holds an action's state guards and transitions, and tests availability per state.
 */
package com.valrenia.npl.lang

class ActionStateInfo(
    val name: String,
    stateGuards: Set<String>,
    val alwaysTransitions: Boolean,
    val transitionsTo: Set<String>,
) {
    /**
     * Excluding "currentState" means it never restricts availability.
     */
    val guards: Set<String> = stateGuards.filter { it != "currentState" }.toSet()

    fun availableForState(state: String): Boolean {
        // Without guards every state qualifies; with guards {a}, state "b" fails.
        return guards.isEmpty() || guards.contains(state)
    }
}
