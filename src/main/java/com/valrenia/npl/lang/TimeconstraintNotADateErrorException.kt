/*
 * Compile error 44, raised when a time constraint's type is not a date.
 */
package com.valrenia.npl.lang

class TimeconstraintNotADateErrorException(
    actualType: String,
    sourceInfo: SourceInfo,
) : CompileErrorException(44, Error.timeConstraintNotADate(actualType), sourceInfo)
