/*
 * Compile error with code 71 for an illegal match expression.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class IllegalMatchExpressionErrorException(sourceInfo: SourceInfo) : CompileErrorException(
    71,
    Error.illegalMatchExpression(),
    sourceInfo
)
