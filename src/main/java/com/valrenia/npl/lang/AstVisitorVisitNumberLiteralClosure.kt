/*
 * Turns a number literal context into a NumberLiteralExpr, parsing the token text as an exact
 * BigDecimal.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser
import java.math.BigDecimal

internal class AstVisitorVisitNumberLiteralClosure(
    private val ctx: NplParser.NumberLiteralContext,
) : () -> NumberLiteralExpr {
    override fun invoke() =
        ctx.NUMBER_LITERAL().text.let(::BigDecimal).let { number ->
            when (ctx.MINUS()) {
                null -> NumberLiteralExpr(value = number)
                else -> NumberLiteralExpr(value = number.negate())
            }
        }
}
