package com.valrenia.npl.lang

class DuplicateStateErrorException(val stateName: String, val protocolName: String, sourceInfo: SourceInfo) :
    CompileErrorException(
        errorCode = 21,
        message = "State '$stateName' declared more than once for '$protocolName'",
        sourceInfo = sourceInfo
    )
