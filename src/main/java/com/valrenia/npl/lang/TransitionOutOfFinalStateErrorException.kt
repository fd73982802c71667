/*
 * Compile error 47, whose message lists the target states of a transition out of a final state.
 */
package com.valrenia.npl.lang

class TransitionOutOfFinalStateErrorException(val toStates: Collection<String>, sourceInfo: SourceInfo) : CompileErrorException(
    47,
    "Attempted transition from a final state to state(s) ${format(toStates)}",
    sourceInfo,
)
