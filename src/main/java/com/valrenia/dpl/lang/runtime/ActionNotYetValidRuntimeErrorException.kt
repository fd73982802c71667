/*
 * Raised when an action runs before its validStartingFrom instant; code 18.
 */
package com.valrenia.dpl.lang.runtime

import java.time.Instant

class ActionNotYetValidRuntimeErrorException(validStartingFrom: Instant) :
    RuntimeErrorException(18, "Action is only valid starting $validStartingFrom")
