/*
 * Wraps a ZonedDateTime as a scalar language value of DateTime type.
 */
package com.valrenia.npl.lang

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

data class DateTimeValue(override val value: ZonedDateTime) : ScalarValue<ZonedDateTime>() {
    override val type: TypeInstanceRef = TypeRef.dateTimeValue

    /**
     * Prints the value in ISO zoned form, with offset and zone id.
     */
    override fun toString(): String = DateTimeFormatter.ISO_ZONED_DATE_TIME.format(value)

    override fun hashCode() = value.hashCode()

    /**
     * ZonedDateTime equality also compares zone, so one instant in different zones is unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DateTimeValue) return false
        return value == other.value
    }
}
