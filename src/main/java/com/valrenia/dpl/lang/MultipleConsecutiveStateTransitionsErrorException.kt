/*
 * Compile error 48, raised when later state transitions to the listed states override earlier ones
 * and leave those states unreachable.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class MultipleConsecutiveStateTransitionsErrorException(val toStates: Collection<String>, sourceInfo: SourceInfo) :
    CompileErrorException(
        48,
        "State transition(s) to ${toStates.format()} override earlier transitions, making the former effectively inaccessible",
        sourceInfo
    )
