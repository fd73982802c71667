/*
 * Produces a BooleanLiteralExpr by parsing the literal's token text. Kotlin's toBoolean returns
 * true only for "true", ignoring case.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

internal class AstVisitorVisitBooleanLiteralClosure(
    private val ctx: NplParser.BooleanLiteralContext,
) : () -> BooleanLiteralExpr {
    override fun invoke(): BooleanLiteralExpr = BooleanLiteralExpr(ctx.BOOLEAN_LITERAL().text!!.toBoolean())
}
