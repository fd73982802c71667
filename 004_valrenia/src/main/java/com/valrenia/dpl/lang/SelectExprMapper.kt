/*
 * Builds a SelectExpr from a base expression and a selection suffix, inside visitor.source for
 * that suffix. It passes the parties mapped by PartyExprMapper, the action name and the optional
 * arguments, with the base placed last.
 */
package com.valrenia.dpl.lang

import com.valrenia.npl.grammar.NplParser.SelectExprContext

class SelectExprMapper(private val visitor: AstVisitor) : (Expr, SelectExprContext) -> Expr {
    override fun invoke(
        base: Expr,
        ctx: SelectExprContext,
    ) = visitor.source(ctx) {
        SelectExpr(
            AstVisitor.optionalList(
                ctx.partyList().party(),
                PartyExprMapper(visitor),
            ),
            visitor.visitActionIdentifier(ctx.actionIdentifier()).name,
            visitor.optionalExprList(ctx.exprList()),
            base,
        )
    }
}
