/*
 * Compile error 22 for a party declared twice in one protocol; the party and protocol names are
 * both kept and quoted.
 */
package com.valrenia.npl.lang

class DuplicatePartyErrorException(val partyName: String, val protocolName: String, sourceInfo: SourceInfo) :
    CompileErrorException(
        code = 22,
        messageText = "Party '$partyName' declared more than once for '$protocolName'",
        sourceInfo = sourceInfo
    )
