/*
 * Failed parse outcome carrying its syntax errors alongside any warnings.
 */
package com.valrenia.dpl.lang

class ParseFailure(warnings: List<CompileWarningException>, val syntaxErrors: List<SyntaxErrorException>) :
    ParseResult(warnings)
