/*
 * Compile warning for deprecated struct "with" syntax at a source location.
 */
package com.valrenia.npl.lang

class DeprecatedStructWithSyntaxWarningException(sourceInfo: SourceInfo) : CompileWarningException(
    21,
    Warning.structWithSyntax(),
    sourceInfo,
)
