/*
 * Singleton type for periods, mapped to the period type refs; it is never generic and accepts only
 * PeriodValue instances.
 */
package com.valrenia.npl.lang

object PeriodType : Type("Period") {
  override fun metaTypeRef() = TypeRef.period

  override fun typeInstanceRef(usageSite: SourceInfo?) = TypeRef.periodValue

  override fun canBeGeneric() = false

  override fun acceptsValue(input: Value, typeMatchMode: TypeMatchMode) = input is PeriodValue
}
