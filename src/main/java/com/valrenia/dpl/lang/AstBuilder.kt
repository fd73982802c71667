/*
 * Holds the lexer-token-to-operator tables and builds source ranges for parse tree nodes. It also
 * provides a lexer that keeps its Source so each token can be traced back to it.
 */
package com.valrenia.dpl.lang

import com.valrenia.npl.grammar.NplLexer
import com.valrenia.util.Source
import com.valrenia.util.SourceInfo
import kotlin.ranges.IntRange
import org.antlr.v4.runtime.CharStreams
import org.antlr.v4.runtime.ConsoleErrorListener
import org.antlr.v4.runtime.ParserRuleContext
import org.antlr.v4.runtime.Token

object AstBuilder {
    // Keys are lexer token types
    val binaryOperators: Map<Int, Operator> =
        mapOf(
            43 to OrOperator,
            42 to AndOperator,
            63 to OverridableOperator("plus"),
            66 to OverridableOperator("multiplyBy"),
            64 to OverridableOperator("minus"),
            65 to OverridableOperator("divideBy"),
            71 to OverridableOperator("remainder"),
            60 to OverridableOperator("lessThan"),
            61 to OverridableOperator("greaterThan"),
            45 to EqualsOperator,
            46 to OverridableOperator("lessThanOrEqual"),
            47 to OverridableOperator("greaterThanOrEqual"),
            44 to NotEqualsOperator,
        )

    /**
     * Key 64 also appears in binaryOperators with a different operator, so the caller must choose
     * the map by expression arity.
     */
    val unaryOperators: Map<Int, OverridableOperator> =
        mapOf(
            64 to OverridableOperator("negative"),
            68 to OverridableOperator("not"),
        )

    fun getSourceInfo(ctx: ParserRuleContext): SourceInfo {
        // Works only when the tokens came from an NplSourceLexer; any other token source fails the
        // cast.
        val source = (ctx.start.tokenSource as NplSourceLexer).source
        return getSourceInfo(source, ctx.start, ctx.stop)
    }

    fun getSourceInfo(
        source: Source,
        start: Token,
        stop: Token,
    ): SourceInfo = SourceInfo(source, IntRange(start.startIndex, stop.stopIndex + 1))

    class NplSourceLexer(
        val source: Source,
    ) : NplLexer(CharStreams.fromString(source.text)) {
        init {
            // Stops ANTLR from printing lexing errors to the console by default.
            removeErrorListener(ConsoleErrorListener.INSTANCE)
        }
    }
}
