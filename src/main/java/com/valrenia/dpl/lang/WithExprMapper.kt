/*
 * Builds a WithExpr from a base expression and a with-suffix, inside visitor.source for that
 * suffix. Each struct field's name is paired with its parsed value, in written order.
 */
package com.valrenia.dpl.lang

import com.valrenia.npl.grammar.NplParser.WithExprContext

class WithExprMapper(private val visitor: AstVisitor) : (Expr, WithExprContext) -> Expr {
    override fun invoke(
        base: Expr,
        ctx: WithExprContext,
    ) = visitor.source(ctx) {
        WithExpr(
            base,
            ctx
                .structFields()
                .structField()
                .map { Pair(visitor.visitFieldIdentifier(it.fieldIdentifier()).name, visitor.parseExpr(it.expr())) },
        )
    }
}
