/*
 * Singleton type named "Duration", reported as the type of every DurationValue.
 */
package com.valrenia.dpl.lang

object DurationType : Type("Duration")
