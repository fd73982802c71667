/*
 * Compile error with code 55, whose message is built from the given collection of type names for
 * the missing-cases case.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class MissingCasesInMatchExpressionErrorException(
    val types: Collection<String>,
    sourceInfo: SourceInfo,
) : CompileErrorException(
        errorCode = 55,
        message = Error.missingCasesInMatchExpression(types),
        sourceInfo = sourceInfo,
    )
