/*
 * Compile warning that quotes the state name and keeps it readable through the state property.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class UnreachableStateWarningException(val state: String, sourceInfo: SourceInfo) :
    CompileWarningException(6, "Unreachable state '$state'", sourceInfo)
