/*
 * Raised when an action runs after its validUntil instant; code 19.
 */
package com.valrenia.dpl.lang.runtime

import java.time.Instant

class ActionValidityExpiredRuntimeErrorException(validUntil: Instant) :
    RuntimeErrorException(19, "Action was only valid until $validUntil")
