/*
 * Base for numbered runtime errors; message reads "R<code>: <description>", e.g. "R6: Undefined
 * variable 'x'".
 */
package com.valrenia.npl.lang.runtime

sealed class RuntimeErrorException(val code: Int, val description: String, cause: Throwable? = null) :
    RuntimeException("R$code: $description", cause)
