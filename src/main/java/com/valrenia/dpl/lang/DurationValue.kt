/*
 * Wraps a java.time.Duration as a scalar language value of DurationType.
 */
package com.valrenia.dpl.lang

import java.time.Duration

data class DurationValue(override val value: Duration) : ScalarValue<Duration>() {
    override val type: DurationType
        get() = DurationType

    /**
     * Hours is the total, not a part, so one day and 90 minutes gives hours 25 and minutes 30 to
     * printNonZero.
     */
    override fun toString(): String {
        // Parts from largest to smallest unit
        return printNonZero(
            mapOf(
                "hours" to value.toHours(),
                "minutes" to value.toMinutesPart(),
                "seconds" to value.toSecondsPart(),
                "millis" to value.toMillisPart()
            )
        )
    }

    /**
     * Returns itself, since Duration is immutable.
     */
    override fun storageCopy(): DurationValue = this
}
