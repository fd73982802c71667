/*
 * Reports rewinding the engine clock, exposing both instants as properties.
 */
package com.valrenia.npl.lang.runtime

import java.time.Instant

class RuntimeClockErrorException(val from: Instant, val to: Instant) :
    RuntimeErrorException(48, "Attempt to rewind engine clock from $from to $to")
