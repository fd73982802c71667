/*
 * A compile error, code 64, raised when a name is not a type.
 */
package com.valrenia.npl.lang

class TypeExpectedErrorException(name: String, sourceInfo: SourceInfo) : CompileErrorException(
    64,
    Error.notAType(name),
    sourceInfo
)
