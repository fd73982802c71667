/*
 * Compile error for `with` used on a non-struct, keeping the actual type name.
 */
package com.valrenia.npl.lang

class WithReceiverErrorException(
    val actualType: String,
    sourceInfo: SourceInfo
) : CompileErrorException(
    37,
    Error.withOnNonStruct(actualType),
    sourceInfo
)
