/*
 * Compile warning that carries the state name and says that state should be marked final.
 */
package com.valrenia.npl.lang

class EffectivelyFinalStateWarningException(val state: String, sourceInfo: SourceInfo) :
    CompileWarningException(8,"State '$state' should be marked as final", sourceInfo)
