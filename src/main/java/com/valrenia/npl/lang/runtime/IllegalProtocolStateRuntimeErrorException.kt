/*
 * Reports a protocol state outside the allowed set, listing the allowed states through format().
 */
package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.format

class IllegalProtocolStateRuntimeErrorException(currentState: String, allowedStates: Collection<String>) :
    RuntimeErrorException(13, "Illegal protocol state: current state '$currentState' is not one of ${allowedStates.format()}")
