package com.valrenia.dpl.lang

/**
 * Maps each entry name to its entry point; the initializer is keyed "<init>" and may only start
 * from the given initial state.
 */
internal fun ProtocolDecl.entryPoints(
    initialState: StateDecl,
): Map<String, ProtocolEntryPoint> {
    val initEntries = init?.let { initExpr ->
        val initState = initialState.identifier
        mapOf("<init>" to ProtocolEntryPoint(initExpr, listOf(initState)))
    }.orEmpty()
    val actions = actions.associate { action ->
        action.identifier.name to ProtocolEntryPoint(action, action.states)
    }
    // On a key clash the action entry wins, since the right-hand map overrides the left in
    // Kotlin's map plus.
    return initEntries + actions
}

// Transitions leading to a state other than the current one and not among the accessing states.
internal fun Meta.nonSelfTransitions(accessingStates: Collection<String> = emptySet()): List<String> {
    return transitionsTo.filter {
        // The literal "currentState" marks a transition back to the same state, so it is dropped
        // here.
        it != "currentState"
    }.filter {
        it !in accessingStates
    }
}
