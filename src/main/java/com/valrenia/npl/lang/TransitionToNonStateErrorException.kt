/*
 * Compile error 16, a fixed message with no detail about the offending variable.
 */
package com.valrenia.npl.lang

class TransitionToNonStateErrorException(sourceInfo: SourceInfo) : CompileErrorException(
    16,
    "State transition involving variable that does not evaluate to a state",
    sourceInfo,
)
