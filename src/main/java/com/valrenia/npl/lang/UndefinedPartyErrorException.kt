/*
 * Compile error with code 25 that keeps the offending party name.
 */
package com.valrenia.npl.lang

class UndefinedPartyErrorException(
    val party: String,
    sourceInfo: SourceInfo
) : CompileErrorException(
    25,
    Error.notThisProtocolParty(party),
    sourceInfo
)
