/*
 * Compile error 82, raised when a named field or argument contains a party.
 */
package com.valrenia.npl.lang

class FieldOrArgumentContainsPartyErrorException(
    name: String,
    sourceInfo: SourceInfo,
) : CompileErrorException(82, "Field or argument `$name` may not contain a party", sourceInfo)
