/*
 * A parse outcome that carries syntax errors instead of statements, along with any warnings.
 */
package com.valrenia.npl.lang

class ParseFailure(warnings: List<CompileWarningException>, val syntaxErrors: List<CompileErrorException>) :
    ParseResult(warnings)
