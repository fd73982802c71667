package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

/**
 * Calls the value of an expression; a missing argument list is a call without arguments.
 */
internal class AstVisitorVisitEvaluateExprClosure(
    private val ctx: NplParser.EvaluateExprContext,
    private val visitor: AstVisitor,
) : () -> InvokeExpr {
    override fun invoke(): InvokeExpr =
        InvokeExpr(
            visitor.parseExpr(ctx.expr()),
            emptyList(),
            AstVisitor.optional(ctx.invokeExpr().namedOrUnnamedExprList()) { visitor.parseNamedOrUnnamedExprList(it) },
        )
}
