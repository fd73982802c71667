/*
 * Compile error: transitions to the listed states override earlier transitions, which become
 * inaccessible.
 */
package com.valrenia.npl.lang

class MultipleConsecutiveStateTransitionsErrorException(
    val toStates: Collection<String>,
    sourceInfo: SourceInfo,
) : CompileErrorException(
        48,
        "State transition(s) to ${format(toStates)} override earlier transitions, making the former effectively inaccessible",
        sourceInfo,
    )
