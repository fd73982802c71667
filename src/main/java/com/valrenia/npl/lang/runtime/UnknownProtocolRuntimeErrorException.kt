/*
 * Code 3 error for a protocol id with no matching protocol.
 */
package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.ProtocolId

class UnknownProtocolRuntimeErrorException(val id: ProtocolId) :
    RuntimeErrorException(3, "Unknown protocol '$id'")
