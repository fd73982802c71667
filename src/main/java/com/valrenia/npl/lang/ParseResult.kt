/*
 * Base of the two parse outcomes, sealed so that a when over success and failure is exhaustive.
 */
package com.valrenia.npl.lang

sealed class ParseResult(val warnings: List<CompileWarningException>)
