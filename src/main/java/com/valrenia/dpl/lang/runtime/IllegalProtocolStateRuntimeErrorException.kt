/*
 * Reports a current protocol state that is not among the allowed states, listing those states;
 * code 13.
 */
package com.valrenia.dpl.lang.runtime

import com.valrenia.dpl.lang.format

class IllegalProtocolStateRuntimeErrorException(currentState: String, allowedStates: Collection<String>) :
    RuntimeErrorException(13, "Illegal protocol state: current state '$currentState' is not one of ${format(allowedStates)}")
