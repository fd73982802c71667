/*
 * Builds a SelectExpr from a base expression and a selection suffix; the caller attaches the source
 * of that suffix. It passes the optionally named parties, the action name and the optionally named
 * arguments, with the base placed last.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser.SelectExprContext

internal class AstVisitorVisitTailExprFoldSelectExprClosure1x1(
    private val visitor: AstVisitor,
    private val ctx: SelectExprContext,
    private val base: Expr,
) : () -> SelectExpr {
    override fun invoke() =
        SelectExpr(
            AstVisitor.optional(ctx.namedOrUnnamedPartyList()) { visitor.parseNamedOrUnnamedPartyList(it) },
            visitor.visitActionIdentifier(ctx.actionIdentifier()).name,
            AstVisitor.optional(ctx.namedOrUnnamedExprList()) { visitor.parseNamedOrUnnamedExprList(it) },
            base,
        )
}
