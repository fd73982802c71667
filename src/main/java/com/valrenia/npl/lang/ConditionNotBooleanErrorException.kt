/*
 * Compile error 8, reporting a condition whose type is not boolean.
 */
package com.valrenia.npl.lang

class ConditionNotBooleanErrorException(
    sourceInfo: SourceInfo,
    actualType: String,
) : CompileErrorException(8, Error.conditionNotBoolean(actualType), sourceInfo)
