/*
 * Runtime error for an action used after its end instant, which Instant.toString prints in
 * ISO-8601 form.
 */
package com.valrenia.npl.lang.runtime

import java.time.Instant

class ActionValidityExpiredRuntimeErrorException(
    validUntil: Instant
) : RuntimeErrorException(
    19, "Action was only valid until $validUntil"
)
