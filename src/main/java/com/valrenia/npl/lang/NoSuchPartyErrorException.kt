/*
 * Compile error raised when a referenced party name is unknown.
 */
package com.valrenia.npl.lang

class NoSuchPartyErrorException(
    partyName: String,
    sourceInfo: SourceInfo,
) : CompileErrorException(
        87,
        "Unknown party '$partyName'",
        sourceInfo,
    )
