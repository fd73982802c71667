/*
 * Sealed base for runtime errors; each message gets an R-code prefix, e.g. "R9: text".
 */
package com.valrenia.dpl.lang.runtime

sealed class RuntimeErrorException(val code: Int, message: String) :
    RuntimeException("R${code}: $message")
