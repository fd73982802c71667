/*
 * Raises a compile warning, not an error, for code that cannot be reached.
 */
package com.valrenia.npl.lang

class UnreachableCodeWarningException(sourceInfo: SourceInfo) :
    CompileWarningException(3, "Unreachable code", sourceInfo)
