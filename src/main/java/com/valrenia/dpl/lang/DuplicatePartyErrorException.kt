/*
 * Compile error 22 for a party declared twice in one protocol; both names stay readable as
 * properties.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class DuplicatePartyErrorException(val partyName: String, val protocolName: String, sourceInfo: SourceInfo) :
    CompileErrorException(
        22,
        "Party '$partyName' declared more than once for '$protocolName'",
        sourceInfo
    )
