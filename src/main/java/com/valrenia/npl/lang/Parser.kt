/*
 * Turns source text into statements in three stages and stops at the first stage that reports
 * errors. It lexes the whole input and rejects characters the lexer could not match, then parses
 * with a listener that collects syntax errors, then builds the tree with AstVisitor. Every failure
 * built here carries an empty warning list.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplLexer
import com.valrenia.npl.lang.AstBuilder.NplSourceLexer
import com.valrenia.npl.lang.AstBuilder.getSourceInfo
import org.antlr.v4.runtime.BaseErrorListener
import org.antlr.v4.runtime.CommonTokenStream
import org.antlr.v4.runtime.RecognitionException
import org.antlr.v4.runtime.Recognizer
import org.antlr.v4.runtime.Token

object Parser {
    // quirksMode True to run the parser in quirks mode.
    fun parse(source: Source, quirksMode: Boolean = false): ParseResult {
        val lexer = NplSourceLexer(source)
        val tokenStream = CommonTokenStream(lexer)
        // Buffers every token up front so the full token list can be scanned for bad characters
        // before parsing starts.
        tokenStream.fill()

        // ERROR_CHAR is the lexer's token type for characters it could not match
        val errChars = tokenStream.tokens.filter { it.type == NplLexer.ERROR_CHAR }
        if (errChars.isNotEmpty()) {
            // Gives one error per unmatched character, so two stray characters give two errors,
            // and parsing is skipped.
            return ParseFailure(
                listOf(),
                errChars.map {
                    SyntaxErrorException(
                        "unexpected character '${it.text}'",
                        getSourceInfo(source, it, it)
                    )
                }
            )
        }

        val errorListener = ErrorListener(source)
        val parser = buildParser(tokenStream, errorListener, quirksMode)
        val tree = parser.root()
        val errors = errorListener.errors()

        // The listener collects errors during root() instead of throwing them, so they are checked
        // only after the whole parse.
        if (errors.isNotEmpty()) {
            return ParseFailure(listOf(), errors)
        }

        return try {
            AstVisitor().parse(tree)
        } catch (error: CompileErrorException) {
            ParseFailure(listOf(), listOf(error))
        }
    }

    private class ErrorListener(private val source: Source) : BaseErrorListener() {
        private val _errors: MutableList<SyntaxErrorException> = mutableListOf()

        fun errors(): List<SyntaxErrorException> {
            return _errors
        }

        override fun syntaxError(
            recognizer: Recognizer<*, *>?,
            offendingSymbol: Any?,
            line: Int,
            charPositionInLine: Int,
            msg: String,
            e: RecognitionException?
        ) {
            // Uses SourceInfo.EMPTY when the offending symbol is not a Token; a Token marks both
            // the start and the end of the location.
            val locationInfo = offendingSymbol?.takeIf { it is Token }?.let {
                getSourceInfo(source, it as Token, it)
            } ?: SourceInfo.EMPTY

            _errors.add(SyntaxErrorException(msg, locationInfo))
        }
    }
}
