package com.valrenia.npl.lang

/**
 * Compile error for an illegal match expression, carrying only source info.
 */
class IllegalMatchExpressionErrorException(sourceInfo: SourceInfo) : CompileErrorException(71, Error.illegalMatchExpression(), sourceInfo)
