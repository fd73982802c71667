/*
 * Sealed root of the parse outcomes; both kinds carry the parser's warnings.
 */
package com.valrenia.dpl.lang

sealed class ParseResult(val warnings: List<CompileWarningException>)
