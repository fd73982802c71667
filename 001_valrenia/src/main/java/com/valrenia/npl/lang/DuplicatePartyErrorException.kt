package com.valrenia.npl.lang

class DuplicatePartyErrorException(val partyName: String, val protocolName: String, sourceInfo: SourceInfo) :
    CompileErrorException(
        errorCode = 22,
        message = "Party '$partyName' declared more than once for '$protocolName'",
        sourceInfo = sourceInfo
    )
