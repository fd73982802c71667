/*
 * Compile error 21 for a state declared twice in one protocol; the state and protocol names are
 * both kept and quoted.
 */
package com.valrenia.npl.lang

class DuplicateStateErrorException(val stateName: String, val protocolName: String, sourceInfo: SourceInfo) :
    CompileErrorException(
        code = 21,
        messageText = "State '$stateName' declared more than once for '$protocolName'",
        sourceInfo = sourceInfo
    )
