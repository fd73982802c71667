/*
 * Scalar value wrapping a java.time.Period, whose string form passes its years, months and days to
 * printNonZero.
 */
package com.valrenia.npl.lang

import java.time.Period

data class PeriodValue(
  override val value: Period,
) : ScalarValue<Period>() {
  override val type: TypeInstanceRef = TypeRef.periodValue

  override fun toString() = printNonZero(
    mapOf(
      "years" to value.years,
      "months" to value.months,
      "days" to value.days,
    ),
  )
}
