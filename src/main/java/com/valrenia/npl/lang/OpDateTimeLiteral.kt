/*
 * A literal that holds a ZonedDateTime and wraps it in a DateTimeValue when converted.
 */
package com.valrenia.npl.lang

import java.time.ZonedDateTime

public data class OpDateTimeLiteral(override val value: ZonedDateTime) : OpLiteral<ZonedDateTime, DateTimeValue>() {
    override fun toValue(): DateTimeValue = DateTimeValue(value)
}
