/*
 * Reports access to a protocol sharing no parties or observers with the caller, quoting its id and
 * description.
 */
package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.ProtocolId

class IllegalProtocolAccessRuntimeErrorException(description: String, protocolId: ProtocolId) :
    RuntimeErrorException(
        49,
        "Attempt to illegally access '${protocolId}' ($description), these protocols have no parties/observers in common",
    )
