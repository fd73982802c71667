/*
 * Compile warning 8 naming a state that should be marked final.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class EffectivelyFinalStateWarningException(val state: String, sourceInfo: SourceInfo) :
    CompileWarningException(8, "State '$state' should be marked as final", sourceInfo)
