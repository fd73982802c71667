/*
 * Wraps a java.time.Period as a scalar; printing passes its years, months and days to
 * printNonZero, and storage copies return the same instance.
 */
package com.valrenia.dpl.lang

import java.time.Period

data class PeriodValue(override val value: Period) : ScalarValue<Period>() {
    override val type = PeriodType

    override fun toString(): String {
        return printNonZero(
            mapOf(
                "years" to value.years,
                "months" to value.months,
                "days" to value.days,
            ),
        )
    }

    override fun storageCopy(): PeriodValue {
        return this
    }
}
