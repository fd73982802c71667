/*
 * A successful parse outcome holding the statements and any warnings.
 */
package com.valrenia.npl.lang

class ParseSuccess(warnings: List<CompileWarningException>, val statements: List<Statement>) : ParseResult(warnings)
