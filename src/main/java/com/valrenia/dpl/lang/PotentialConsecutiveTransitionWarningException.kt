/*
 * Compile warning 5 for state transitions that may override earlier ones, leaving those
 * unreachable.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class PotentialConsecutiveTransitionWarningException(sourceInfo: SourceInfo) : CompileWarningException(
    5,
    "Potential state transition(s) that override earlier transitions, making the former effectively inaccessible",
    sourceInfo,
)
