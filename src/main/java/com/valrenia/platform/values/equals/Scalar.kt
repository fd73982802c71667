/*
 * Compares scalar values by reference identity first, then by the left operand's kind using a
 * type-specific check on the wrapped values, so values of different kinds never compare equal.
 */
package com.valrenia.platform.values.equals

import com.valrenia.npl.lang.BooleanValue
import com.valrenia.npl.lang.DateTimeValue
import com.valrenia.npl.lang.DurationValue
import com.valrenia.npl.lang.LocalDateValue
import com.valrenia.npl.lang.NumberValue
import com.valrenia.npl.lang.PeriodValue
import com.valrenia.npl.lang.ScalarValue
import com.valrenia.npl.lang.TextValue

fun eqNumberValue(l: NumberValue, r: NumberValue): Boolean {
    // The identity check returns true for the same instance without unwrapping either value.
    return l === r || eqBigDecimal(l.value, r.value)
}

fun eqBooleanValue(l: BooleanValue, r: BooleanValue): Boolean {
    return l === r || eqBoolean(l.value, r.value)
}

@Suppress("CyclomaticComplexMethod")
fun eqScalarValue(l: ScalarValue<*>, r: ScalarValue<*>): Boolean {
    // If r is a different kind than l, for example a TextValue against a NumberValue, its is-check
    // fails and the result is false before any helper runs.
    return l === r ||
        when (l) {
            is TextValue -> r is TextValue && eqString(l.value, r.value)
            is NumberValue -> r is NumberValue && eqNumberValue(l, r)
            is BooleanValue -> r is BooleanValue && eqBooleanValue(l, r)
            is DurationValue -> r is DurationValue && eqDuration(l.value, r.value)
            is PeriodValue -> r is PeriodValue && eqPeriod(l.value, r.value)
            is DateTimeValue -> r is DateTimeValue && eqZonedDateTime(l.value, r.value)
            is LocalDateValue -> r is LocalDateValue && l.value == r.value
        }
}
