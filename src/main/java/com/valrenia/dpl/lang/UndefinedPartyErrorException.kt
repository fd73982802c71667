/*
 * Compile error, code 25, using Error.notThisProtocolParty's message for the given party.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class UndefinedPartyErrorException(val party: String, sourceInfo: SourceInfo) : CompileErrorException(
    25,
    Error.notThisProtocolParty(party),
    sourceInfo
)
