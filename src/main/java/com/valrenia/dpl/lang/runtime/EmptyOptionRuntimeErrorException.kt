/*
 * A single shared error instance, code 27, for an empty option.
 */
package com.valrenia.dpl.lang.runtime

object EmptyOptionRuntimeErrorException : RuntimeErrorException(27, "Option is empty")
