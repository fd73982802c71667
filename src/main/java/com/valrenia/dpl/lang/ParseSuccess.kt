/*
 * Successful parse outcome holding the parsed statements plus any warnings.
 */
package com.valrenia.dpl.lang

class ParseSuccess(warnings: List<CompileWarningException>, val statements: List<Statement>) :
    ParseResult(warnings)
