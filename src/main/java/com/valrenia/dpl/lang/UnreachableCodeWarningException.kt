/*
 * Compile warning with the fixed message "Unreachable code", tied to a source location.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class UnreachableCodeWarningException(sourceInfo: SourceInfo) :
    CompileWarningException(3, "Unreachable code", sourceInfo)
