/*
 * Compile warning with code 5, raised at a source position where a later state transition may
 * override an earlier one.
 */
package com.valrenia.npl.lang

class PotentialConsecutiveTransitionWarningException(
    sourceInfo: SourceInfo,
) :
    CompileWarningException(
        code = 5,
        messageText = "Potential state transition(s) that override earlier transitions, making the former effectively inaccessible",
        sourceInfo,
    )
