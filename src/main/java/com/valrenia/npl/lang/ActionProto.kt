package com.valrenia.npl.lang

/**
 * Prototype for an Action.
 */
class ActionProto(
    type: ActionType,
    val preamble: Op = OpNone,
    val obligation: Boolean = false,
    val requirements: Op = OpNone,
    val updates: Op = OpNone,
    val breached: Op = OpNone,
    val validFrom: Op = OpNone,
    val validUntil: Op = OpNone,
    val states: List<String> = emptyList(),
) : Proto<ActionType>(type)
