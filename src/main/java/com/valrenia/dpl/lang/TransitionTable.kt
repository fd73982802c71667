/*
 * Computes which states of a state machine lead to which others, from each action's guards and
 * targets in ActionStateInfo. transitions() makes a fresh grid with a NONE cell for every state
 * pair. step walks depth-first from one state, writing DEFINITE, INVALID or POTENTIAL cells and
 * returning every state it reached. table() repeats step from still-unvisited states until all are
 * covered and freezes the result. unreachableStates() steps only from the initial state, and
 * effectivelyFinal() reads the full table.
 */
package com.valrenia.dpl.lang

import com.google.common.collect.HashBasedTable
import com.google.common.collect.ImmutableTable
import com.google.common.collect.Sets
import com.google.common.collect.Table
import com.google.common.collect.TreeMultimap
import com.valrenia.dpl.lang.Transition.Type.DEFINITE
import com.valrenia.dpl.lang.Transition.Type.INVALID
import com.valrenia.dpl.lang.Transition.Type.NONE
import com.valrenia.dpl.lang.Transition.Type.POTENTIAL

class TransitionTable(
    states: Collection<State>,
    private val initialState: String,
    private val actionStateInfo: List<ActionStateInfo>,
) {
    private val statesMap = states.associateBy { it.name }

    init {
        // "currentState" is accepted as a name because step maps it to the state being left; a
        // failed check throws IllegalStateException.
        val stateIdentifiers = states.map { it.name } + "currentState"
        check(initialState in stateIdentifiers)
        actionStateInfo.forEach {
            check(stateIdentifiers.containsAll(it.guards))
            check(stateIdentifiers.containsAll(it.transitionsTo))
        }
    }

    /**
     * Pre-filling every pair means a lookup by two state names in step finds a cell rather than
     * null.
     */
    private fun transitions() = HashBasedTable.create<String, String, Transition>(statesMap.size, statesMap.size)
        .apply { statesMap.keys.forEach { from -> statesMap.keys.forEach { to -> put(from, to, Transition(NONE, emptyList())) } } }

    fun table(): Table<String, String, Transition> = transitions()
        .also { transitions ->
            val unvisited = statesMap.keys.toMutableSet()
            // Each pass steps from an unvisited state; step's result includes that start, so the
            // set shrinks and the loop ends.
            while (unvisited.isNotEmpty()) {
                val visited = Sets.difference(statesMap.keys, unvisited)
                val start = unvisited.first()
                unvisited.removeAll(step(start, visited, transitions))
            }
        }
        .let { ImmutableTable.copyOf(it) }

    /**
     * A column with only NONE cells has no incoming transition from any state reachable from the
     * initial state; for A(initial)→B with C untouched, the result is [C].
     */
    fun unreachableStates() = transitions()
        .also { step(initialState, emptySet(), it) }
        .let { transitions -> transitions.columnMap().filterKeys { it != initialState }.filter { (_, v) -> v.all { (_, t) -> t.type == NONE } }.keys.toList() }

    fun effectivelyFinal() =
        table().let {
            // Self-cells are ignored, so a non-final state whose only transitions loop back to
            // itself counts.
            it.rowMap().filter { (state, others) ->
                !statesMap.getValue(state).final && others.none { (otherState, transition) -> otherState != state && transition.type != NONE }
            }.keys.toList()
        }

    private fun step(fromState: String, visitedBefore: Set<String>, transitions: Table<String, String, Transition>): Set<String> {
        val isFinal = statesMap.getValue(fromState).final
        // Grouping by target collapses repeated action names per target and keeps targets and
        // actions sorted.
        val transitionTos = TreeMultimap.create<String, String>()
        val stateInfo = actionStateInfo.filter { it.availableForState(fromState) }
        stateInfo.forEach { a ->
            a.transitionsTo.forEach {
                val toState = if (it == "currentState") fromState else it
                transitionTos.put(toState, a.name)
            }
        }
        transitionTos.asMap().forEach { (toState, actions) ->
            val type = if (isFinal && fromState != toState) INVALID else DEFINITE
            transitions.put(fromState, toState, Transition(type, actions.toList()))
        }
        // Actions that do not always transition may leave the state unchanged, so they are potential self-transitions
        val implicitSelfActions = stateInfo.filter { !it.alwaysTransitions }
        if (implicitSelfActions.isNotEmpty()) {
            // The pre-filled grid makes this cell non-null.
            val transition = transitions.get(fromState, fromState)!!
            val actions = transition.actions + implicitSelfActions.map { it.name }
            // Keeps the greater type by enum order, so an existing stronger self-transition is not
            // lowered.
            val type = maxOf(transition.type, POTENTIAL)
            transitions.put(fromState, fromState, Transition(type, actions))
        }
        val visitedInCurrent = visitedBefore + fromState
        // Recurses only into targets not yet seen, which stops cycles from recursing forever; each
        // sibling starts from every state reached so far, so no state is stepped twice.
        val unvisited = Sets.difference(transitionTos.keySet(), visitedInCurrent)
        val visitedAfter = visitedInCurrent + transitionTos.keySet()
        // The fold threads the growing reached set into each recursive call.
        return unvisited.fold(visitedAfter) { reached, next -> reached + step(next, reached, transitions) }
    }
}
