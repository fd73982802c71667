/*
 * Code 55 error for a field key missing from a protocol when anonymizing.
 */
package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.ProtocolId

class UnknownFieldAnonymizeRuntimeErrorException(protocolId: ProtocolId, key: String):
    RuntimeErrorException(55, "Protocol `$protocolId` does not contain field `$key`")
