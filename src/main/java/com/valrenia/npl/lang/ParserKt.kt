/*
 * Builds the NPL parser with ANTLR's console listener removed, so syntax errors reach only the
 * given listener. The default listener ignores them, and the custom error strategy and the quirks
 * flag are installed before the parser is returned.
 */
@file:JvmName("ParserKt")

package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser
import org.antlr.v4.runtime.ANTLRErrorListener
import org.antlr.v4.runtime.BaseErrorListener
import org.antlr.v4.runtime.CommonTokenStream
import org.antlr.v4.runtime.ConsoleErrorListener

internal fun buildParser(
    tokenStream: CommonTokenStream?,
    errorListener: ANTLRErrorListener = BaseErrorListener(),
    quirksMode: Boolean = false
): NplParser {
    val parser = NplParser(tokenStream)
    parser.removeErrorListener(ConsoleErrorListener.INSTANCE)
    parser.addErrorListener(errorListener)
    parser.errorHandler = ErrorStrategy()
    parser.quirksMode = quirksMode
    return parser
}
