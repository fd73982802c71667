/*
 * Holds tables that turn lexer token types into binary and unary operators, and builds SourceInfo
 * character ranges from parser contexts or token pairs. The context form finds the Source through
 * the lexer that produced the start token.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplLexer
import org.antlr.v4.runtime.CharStreams
import org.antlr.v4.runtime.ConsoleErrorListener
import org.antlr.v4.runtime.ParserRuleContext
import org.antlr.v4.runtime.Token

object AstBuilder {
    // keys are lexer token types
    val binaryOperators: Map<Int, Operator> =
        mapOf(
            52 to OrOperator,
            51 to AndOperator,
            72 to OverridableOperator("plus"),
            75 to OverridableOperator("multiplyBy"),
            73 to OverridableOperator("minus"),
            74 to OverridableOperator("divideBy"),
            80 to OverridableOperator("remainder"),
            69 to OverridableOperator("lessThan"),
            70 to OverridableOperator("greaterThan"),
            54 to EqualsOperator,
            55 to OverridableOperator("lessThanOrEqual"),
            56 to OverridableOperator("greaterThanOrEqual"),
            53 to NotEqualsOperator,
        )

    // unary negative uses the same token as binary minus
    val unaryOperators: Map<Int, OverridableOperator> =
        mapOf(
            73 to OverridableOperator("negative"),
            77 to OverridableOperator("not"),
        )

    /**
     * Requires the tokens to come from an NplSourceLexer; any other token source makes this cast
     * throw.
     */
    fun getSourceInfo(ctx: ParserRuleContext): SourceInfo {
        val source = (ctx.start.tokenSource as NplSourceLexer).source
        return getSourceInfo(source, ctx.start, ctx.stop)
    }

    /**
     * For example, a start token at index 10 and a stop token ending at index 14 give the range
     * 10..15.
     */
    fun getSourceInfo(
        source: Source,
        start: Token,
        stop: Token,
    ): SourceInfo {
        // The end index is one past the stop token's last character.
        return SourceInfo(source, IntRange(start.startIndex, stop.stopIndex + 1))
    }

    /**
     * Lexer that keeps its [Source] and doesn't report errors to the console.
     */
    class NplSourceLexer(val source: Source) :
        NplLexer(CharStreams.fromString(source.text)) {
        init {
            // Runs in init so the console listener is gone before any token is read.
            removeErrorListener(ConsoleErrorListener.INSTANCE)
        }
    }
}
