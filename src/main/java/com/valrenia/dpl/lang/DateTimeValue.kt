/*
 * Wraps a ZonedDateTime as a DateTimeType scalar that prints in ISO zoned form, with offset and
 * zone id.
 */
package com.valrenia.dpl.lang

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

data class DateTimeValue(
    override val value: ZonedDateTime,
) : ScalarValue<ZonedDateTime>() {
    override val type = DateTimeType

    override fun toString(): String {
        return DateTimeFormatter.ISO_ZONED_DATE_TIME.format(value)
    }

    /**
     * ZonedDateTime is immutable, so storage shares this instance.
     */
    override fun storageCopy() = this
}
