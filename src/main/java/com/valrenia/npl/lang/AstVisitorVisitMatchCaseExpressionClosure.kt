package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

/**
 * A match case is either an is-test of a type or a value expression.
 */
internal class AstVisitorVisitMatchCaseExpressionClosure(
    private val ctx: NplParser.MatchCaseExpressionContext,
    private val visitor: AstVisitor,
) : () -> Expr {
    override fun invoke(): Expr = ctx.isExpr()?.let { visitor.visitIsExpr(it) } ?: visitor.parseExpr(ctx.expr())
}
