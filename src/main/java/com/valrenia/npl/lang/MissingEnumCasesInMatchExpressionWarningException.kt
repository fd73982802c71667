/*
 * Compile warning raised when a match expression leaves the given enum cases unhandled.
 */
package com.valrenia.npl.lang

class MissingEnumCasesInMatchExpressionWarningException(
    val types: Collection<String>,
    sourceInfo: SourceInfo,
) : CompileWarningException(
        22,
        Warning.missingValueEnumMatchCases(types),
        sourceInfo,
    )
