/*
 * Turns a source into a parse result in two stages. First the whole input is lexed, and any
 * characters the lexer could not match are reported at once. Otherwise the grammar parser runs
 * with a listener that collects every syntax error. Only an error-free tree is handed to
 * AstVisitor to build the result.
 */
package com.valrenia.dpl.lang

import com.valrenia.npl.grammar.NplParser
import com.valrenia.util.Source
import com.valrenia.util.SourceInfo
import org.antlr.v4.runtime.BaseErrorListener
import org.antlr.v4.runtime.CommonTokenStream
import org.antlr.v4.runtime.RecognitionException
import org.antlr.v4.runtime.Recognizer
import org.antlr.v4.runtime.Token

object Parser {
    /**
     * Errors are collected here instead of being thrown, so one parse run can report all of them
     * together.
     */
    private class ErrorListener(private val source: Source) : BaseErrorListener() {
        private val _errors: MutableList<SyntaxErrorException> = mutableListOf()

        fun errors(): List<SyntaxErrorException> = _errors

        override fun syntaxError(
            recognizer: Recognizer<*, *>?,
            offendingSymbol: Any?,
            line: Int,
            charPositionInLine: Int,
            msg: String,
            e: RecognitionException?,
        ) {
            // Source positions come only from a Token; any other offending symbol gets an empty
            // location.
            val sourceInfo =
                when (offendingSymbol) {
                    is Token -> AstBuilder.getSourceInfo(source, offendingSymbol, offendingSymbol)
                    else -> SourceInfo.EMPTY
                }

            _errors.add(
                SyntaxErrorException(
                    message = msg,
                    sourceInfo = sourceInfo,
                ),
            )
        }
    }

    fun parse(source: Source): ParseResult {
        val lexer = AstBuilder.NplSourceLexer(source)
        // fill() lexes the entire input up front, so the token list is complete before it is
        // scanned.
        val tokenStream = CommonTokenStream(lexer).also { it.fill() }
        // token type the lexer emits for characters it cannot match
        val unexpectedChars = tokenStream.tokens.filter { it.type == 77 }

        // On this early return the parser never runs, and each unmatched character gives one
        // error. For example, two stray characters produce a failure with two errors and no
        // warnings.
        if (unexpectedChars.isNotEmpty()) {
            return unexpectedChars
                .map {
                    SyntaxErrorException(
                        message = "unexpected character '${it.text}'",
                        sourceInfo = AstBuilder.getSourceInfo(source, it, it),
                    )
                }.let { ParseFailure(emptyList(), it) }
        }

        val errListener = ErrorListener(source)
        val parser = buildParser(tokenStream, errListener)
        val compilationUnitTree: NplParser.RootContext = parser.root()
        val errors: List<SyntaxErrorException> = errListener.errors()

        // Any syntax error at all skips AST building, so a tree that was only partly recovered is
        // never visited.
        return if (errors.isEmpty()) {
            AstVisitor().parse(compilationUnitTree)
        } else {
            ParseFailure(warnings = emptyList(), syntaxErrors = errors)
        }
    }
}
