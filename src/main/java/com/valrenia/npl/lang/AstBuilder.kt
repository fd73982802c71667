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
            NplLexer.OR to OrOperator,
            NplLexer.AND to AndOperator,
            NplLexer.PLUS to OverridableOperator("plus"),
            NplLexer.MUL to OverridableOperator("multiplyBy"),
            NplLexer.MINUS to OverridableOperator("minus"),
            NplLexer.DIV to OverridableOperator("divideBy"),
            NplLexer.REM to OverridableOperator("remainder"),
            NplLexer.LT to OverridableOperator("lessThan"),
            NplLexer.GT to OverridableOperator("greaterThan"),
            NplLexer.EQ to EqualsOperator,
            NplLexer.LE to OverridableOperator("lessThanOrEqual"),
            NplLexer.GE to OverridableOperator("greaterThanOrEqual"),
            NplLexer.NE to NotEqualsOperator,
        )

    // unary negative uses the same token as binary minus
    val unaryOperators: Map<Int, OverridableOperator> =
        mapOf(
            NplLexer.MINUS to OverridableOperator("negative"),
            NplLexer.NOT to OverridableOperator("not"),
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
