/*
 * Runtime error for an action used before its start instant, which Instant.toString prints in
 * ISO-8601 form.
 */
package com.valrenia.npl.lang.runtime

import java.time.Instant

class ActionNotYetValidRuntimeErrorException(
    validStartingFrom: Instant
) : RuntimeErrorException(
    18, "Action is only valid starting $validStartingFrom"
)
