/*
 * Creates an NplParser over a token stream, swapping the console listener for the given one and
 * installing a custom ErrorStrategy and the quirks-mode flag.
 */
@file:JvmName("ParserKt")

package com.valrenia.dpl.lang

import com.valrenia.npl.grammar.NplParser
import org.antlr.v4.runtime.ANTLRErrorListener
import org.antlr.v4.runtime.BaseErrorListener
import org.antlr.v4.runtime.CommonTokenStream
import org.antlr.v4.runtime.ConsoleErrorListener

fun buildParser(
    tokenStream: CommonTokenStream?,
    errorListener: ANTLRErrorListener = BaseErrorListener(),
    quirksMode: Boolean = false,
): NplParser {
    val parser = NplParser(tokenStream)
    // Removing the console listener stops syntax errors from being printed, so they reach only the
    // listener added next, which by default does nothing.
    parser.removeErrorListener(ConsoleErrorListener.INSTANCE)
    parser.addErrorListener(errorListener)
    parser.errorHandler = ErrorStrategy()
    parser.quirksMode = quirksMode
    return parser
}
