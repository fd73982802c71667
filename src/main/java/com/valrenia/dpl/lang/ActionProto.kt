/*
 * Holds an action type with an obligation flag, state names and optional op sections, each op
 * defaulting to OpNone.
 */
package com.valrenia.dpl.lang

class ActionProto(
    type: ActionType,
    val preamble: Op = OpNone,
    val obligation: Boolean = false,
    val guards: Op = OpNone,
    val updates: Op = OpNone,
    val breached: Op = OpNone,
    val validFrom: Op = OpNone,
    val validUntil: Op = OpNone,
    val states: List<String> = emptyList(),
) : Proto<ActionType>(type) {
    /**
     * Builds a new proto from the same field references, so the ops and the states list are passed
     * on as they are.
     */
    override fun storageCopy(): ActionProto =
        ActionProto(
            type,
            preamble,
            obligation,
            guards,
            updates,
            breached,
            validFrom,
            validUntil,
            states,
        )
}
