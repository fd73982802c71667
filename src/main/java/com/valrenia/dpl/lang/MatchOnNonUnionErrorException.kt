/*
 * Compile error with code 54, which carries the actual type name and source position for the
 * match-on-non-union message.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class MatchOnNonUnionErrorException(
    val actualType: String,
    sourceInfo: SourceInfo,
) : CompileErrorException(
        errorCode = 54,
        message = Error.matchOnNonUnion(actualType),
        sourceInfo = sourceInfo,
    )
