/*
 * Compile warning with code 4, raised when a transition out of a final state may occur; the
 * message lists the target states.
 */
package com.valrenia.npl.lang

class PotentialTransitionOutOfFinalStateWarningException(
    val toStates: Collection<String>,
    sourceInfo: SourceInfo,
) : CompileWarningException(
    code = 4,
    messageText = "Potential transition from a final state to state(s) ${toStates.format()}",
    sourceInfo = sourceInfo,
)
