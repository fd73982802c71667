/*
 * Builds a MemberExpr reading one field from the base expression; the caller attaches the source of
 * the member suffix. The field identifier is passed whole, not just its name.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser.MemberExprContext

internal class AstVisitorVisitTailExprFoldMemberExprClosure1x1(
    private val visitor: AstVisitor,
    private val ctx: MemberExprContext,
    private val base: Expr,
) : () -> MemberExpr {
    override fun invoke() =
        MemberExpr(
            base,
            visitor.visitFieldIdentifier(ctx.fieldIdentifier()),
        )
}
