/*
 * Wraps a java.time Duration as a scalar language value and prints it as hours, minutes, seconds
 * and millis parts.
 */
package com.valrenia.npl.lang

import java.time.Duration

data class DurationValue(override val value: Duration) : ScalarValue<Duration>() {
    override val type: TypeInstanceRef = TypeRef.durationValue

    override fun toString(): String {
        // Hours are the whole total, not a remainder after days, so 26 hours stays 26.
        return printNonZero(
            mapOf(
                "hours" to value.toHours(),
                "minutes" to value.toMinutesPart(),
                "seconds" to value.toSecondsPart(),
                "millis" to value.toMillisPart()
            )
        )
    }
}
