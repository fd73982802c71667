/*
 * Builds a MemberExpr reading one field from the base expression, inside visitor.source. The field
 * identifier is passed whole, not just its name.
 */
package com.valrenia.dpl.lang

import com.valrenia.npl.grammar.NplParser.MemberExprContext

class MemberExprMapper(private val visitor: AstVisitor) : (Expr, MemberExprContext) -> Expr {
    override fun invoke(
        base: Expr,
        ctx: MemberExprContext,
    ) = visitor.source(ctx) {
        MemberExpr(
            base,
            visitor.visitFieldIdentifier(ctx.fieldIdentifier()),
        )
    }
}
