/*
 * Singleton type named Period, used as the type of PeriodValue.
 */
package com.valrenia.dpl.lang

object PeriodType : Type(name = "Period")
