/*
 * Compile error 21 for a state declared twice in one protocol; both names stay readable as
 * properties.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class DuplicateStateErrorException(val stateName: String, val protocolName: String, sourceInfo: SourceInfo) :
    CompileErrorException(
        21,
        "State '$stateName' declared more than once for '$protocolName'",
        sourceInfo
    )
