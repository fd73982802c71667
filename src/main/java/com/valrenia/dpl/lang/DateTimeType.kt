/*
 * Singleton type named "DateTime", which DateTimeValue reports as its type.
 */
package com.valrenia.dpl.lang

object DateTimeType : Type("DateTime")
