/*
 * Compile warning 4, listing via format the states a final state may transition to.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class PotentialTransitionOutOfFinalStateWarningException(
    val toStates: Collection<String>,
    sourceInfo: SourceInfo,
) : CompileWarningException(
    4,
    "Potential transition from a final state to state(s) ${toStates.format()}",
    sourceInfo,
)
