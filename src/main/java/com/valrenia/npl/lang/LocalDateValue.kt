/*
 * Wraps a LocalDate as a scalar value, printed in ISO year-month-day form.
 */
package com.valrenia.npl.lang

import java.time.LocalDate
import java.time.format.DateTimeFormatter

data class LocalDateValue(override val value: LocalDate) : ScalarValue<LocalDate>() {
    override val type = TypeRef.localDateValue
    override fun toString(): String = DateTimeFormatter.ISO_DATE.format(value)
}
