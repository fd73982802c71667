/*
 * Compile error with a fixed code, whose message is built by Error.matchOnNonUnion from the
 * offending type name.
 */
package com.valrenia.npl.lang

class MatchOnNonUnionErrorException(val actualType: String, sourceInfo: SourceInfo) :
    CompileErrorException(
        54,
        Error.matchOnNonUnion(actualType),
        sourceInfo
    )
