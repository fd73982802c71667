package com.valrenia.npl.lang

/**
 * Any init block enters only at the given initial state, keyed as "<init>".
 */
internal fun ProtocolDecl.entryPoints(initialState: StateDecl): Map<String, ProtocolEntryPoint> {
    val init = init?.let { mapOf("<init>" to ProtocolEntryPoint(it, listOf(initialState.identifier))) }
        ?: emptyMap()
    // Duplicate action names collapse, and the last one wins.
    val actions = actions.associate { it.identifier.name to ProtocolEntryPoint(it, it.states) }

    return init + actions
}

/**
 * Drops "currentState" and any listed accessing states, so self transitions are excluded.
 */
internal fun Meta.nonSelfTransitions(accessingStates: Collection<String> = setOf()) = transitionsTo
    .filter { it != "currentState" }
    .filter { it !in accessingStates }
