/*
 * Builds a transition table between states from the actions available in each state, and reports
 * unreachable states and non-final states with no exit. Each query starts from a fresh all-NONE
 * table and lets the recursive step() fill in the cells of each state it walks. step() returns
 * every state reached so far, so callers know where to stop exploring.
 */
package com.valrenia.npl.lang

import com.google.common.collect.HashBasedTable
import com.google.common.collect.ImmutableTable
import com.google.common.collect.Sets
import com.google.common.collect.Table
import com.google.common.collect.TreeMultimap

class StateMachineTransitions(
    states: Collection<State>,
    private val initialState: String,
    private val actionStateInfo: List<ActionStateInfo>,
) {
    private val statesMap = states.associateBy { it.name }

    init {
        // "currentState" counts as a valid name because step() maps it to whichever state the
        // action runs in.
        val stateIdentifiers = states.map { it.name } + "currentState"
        check(stateIdentifiers.contains(initialState))
        actionStateInfo.forEach {
            check(stateIdentifiers.containsAll(it.guards))
            check(stateIdentifiers.containsAll(it.transitionsTo))
        }
    }

    /**
     * Every pair is pre-filled so step() can read any cell, including a self-transition.
     */
    private fun transitions(): HashBasedTable<String, String, Transition> {
        val table: HashBasedTable<String, String, Transition> =
            HashBasedTable.create(statesMap.size, statesMap.size)
        val stateIdentifiers = statesMap.keys
        stateIdentifiers.forEach { s ->
            stateIdentifiers.forEach { t ->
                table.put(s, t, Transition(Transition.Type.NONE, emptyList()))
            }
        }
        return table
    }

    fun table(): Table<String, String, Transition> {
        val transitions = transitions()
        val unvisited = statesMap.keys.toMutableSet()
        // Each pass starts at the first unvisited state in input order and skips states already
        // walked; step() always returns its start state, so unvisited shrinks on every pass.
        while (unvisited.isNotEmpty()) {
            val visited = Sets.difference(statesMap.keys, unvisited)
            unvisited.removeAll(
                step(unvisited.first(), visited, transitions),
            )
        }
        return ImmutableTable.copyOf(transitions)
    }

    /**
     * Only initialState is walked, so a target's column stays all NONE unless a reached state has
     * an action into it.
     */
    fun unreachableStates(): List<String> {
        val transitions = transitions()
        step(initialState, emptySet(), transitions)
        return transitions
            .columnMap()
            .filterKeys { it != initialState }
            .filter { (_, v) -> v.values.all { it.type == Transition.Type.NONE } }
            .keys
            .toList()
    }

    /**
     * Lists non-final states whose row has no non-NONE transition to any other state;
     * self-transitions do not count.
     */
    fun effectivelyFinal(): List<String> =
        table()
            .rowMap()
            .filter { (source, value) ->
                !statesMap.getValue(source).final &&
                    value
                        .entries
                        .none { (target, transition) ->
                            target != source && transition.type != Transition.Type.NONE
                        }
            }
            .keys
            .toList()

    private fun step(
        fromState: String,
        visitedBefore: Set<String>,
        transitions: Table<String, String, Transition>,
    ): Set<String> {
        val isFinal = statesMap.getValue(fromState).final
        // TreeMultimap keeps targets and action names sorted and stores a repeated action only
        // once per target.
        val transitionTos: TreeMultimap<String, String> = TreeMultimap.create()
        val stateInfo = actionStateInfo.filter { it.availableForState(fromState) }
        stateInfo.forEach { a ->
            a.transitionsTo.forEach { toState ->
                val state = if (toState == "currentState") fromState else toState
                transitionTos.put(state, a.name)
            }
        }
        transitionTos
            .asMap()
            .forEach { (toState, actions) ->
                val type =
                    if (isFinal && fromState != toState) Transition.Type.INVALID
                    else Transition.Type.DEFINITE
                transitions.put(fromState, toState, Transition(type, actions.toList()))
            }
        val implicitSelfActions = stateInfo.filter { !it.alwaysTransitions }
        if (implicitSelfActions.isNotEmpty()) {
            val transition = transitions[fromState, fromState] ?: error("Missing transition")
            val actions = transition.actions + implicitSelfActions.map { it.name }
            // Actions that need not transition may leave the state unchanged; maxOf keeps
            // whichever of the old type and POTENTIAL is declared later in Transition.Type.
            val type = maxOf(transition.type, Transition.Type.POTENTIAL)
            transitions.put(fromState, fromState, Transition(type, actions))
        }
        val visitedInCurrent = visitedBefore + fromState
        val unvisited = Sets.difference(transitionTos.keySet(), visitedInCurrent)
        // Direct targets count as reached before any of them is walked, and the result always
        // includes visitedBefore and fromState.
        val visitedAfter = visitedInCurrent + transitionTos.keySet()
        // Each sibling starts from every state reached so far, so no state is stepped twice.
        return unvisited.fold(visitedAfter) { reached, next ->
            reached + step(next, reached, transitions)
        }
    }
}
