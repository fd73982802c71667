/*
 * Date-time literal leaf; storageCopy returns the same instance, and toValue wraps the value in a
 * DateTimeValue.
 */
package com.valrenia.dpl.lang

import java.time.ZonedDateTime

data class OpDateTimeLiteral(override val value: ZonedDateTime) : OpLiteral<ZonedDateTime, DateTimeValue>() {
    override fun storageCopy(): OpDateTimeLiteral = this
    override fun toValue(): DateTimeValue = DateTimeValue(value)
}
