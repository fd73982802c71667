/*
 * Compile error raised when a match expression leaves the listed types uncovered.
 */
package com.valrenia.npl.lang

class MissingCasesInMatchExpressionErrorException(
    val types: Collection<String>,
    sourceInfo: SourceInfo,
) : CompileErrorException(
        55,
        Error.missingCasesInMatchExpression(types),
        sourceInfo,
    )
