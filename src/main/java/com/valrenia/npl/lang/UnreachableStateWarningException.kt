/*
 * Raises a compile warning naming a state reported as unreachable.
 */
package com.valrenia.npl.lang

class UnreachableStateWarningException(val state: String, sourceInfo: SourceInfo) :
    CompileWarningException(6, "Unreachable state '$state'", sourceInfo)
