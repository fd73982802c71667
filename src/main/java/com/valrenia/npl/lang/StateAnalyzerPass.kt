package com.valrenia.npl.lang

// Kept apart from the same functions in StateMachineAnalyzerPass.kt so the two copies do not clash.
internal object StateAnalyzerPass {

/**
 * Returns one entry per action plus "<init>" when an init block exists; "<init>" is reachable only
 * from the initial state.
 */
private fun ProtocolDecl.entryPoints(initialState: StateDecl): Map<String, ProtocolEntryPoint> {
    val initialStateName = initialState.identifier
    return (
        init?.let { mapOf("<init>" to ProtocolEntryPoint(it, listOf(initialStateName))) }
            ?: emptyMap()
        ) + actions.map { it.identifier.name to ProtocolEntryPoint(it, it.states) }
}

/**
 * Drops "currentState" and the given states, leaving only transitions that leave the accessing
 * states.
 */
private fun Meta.nonSelfTransitions(accessingStates: Collection<String> = emptySet()) =
    transitionsTo.filterNot { it == "currentState" }.filterNot { it in accessingStates }
}
