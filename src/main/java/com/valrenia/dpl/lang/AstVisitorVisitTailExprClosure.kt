/*
 * Turns a tail-expression parse node into an Expr by parsing the leading expression first, then
 * handing it with the present tail alternative to the matching folder.
 */
package com.valrenia.dpl.lang

import com.valrenia.npl.grammar.NplParser.TailExprContext

internal class AstVisitorVisitTailExprClosure(val visitor: AstVisitor, val ctx: TailExprContext) : () -> Expr {

    override fun invoke(): Expr {
        val term = visitor.parseExpr(ctx.expr())
        val tail = ctx.primaryTail()
        // Folders that attach the tail (with / select / member access) to the parsed term
        val foldWithExpr = AstVisitorVisitTailExprClosure1x1(this)
        val foldSelectExpr = AstVisitorVisitTailExprClosure1x2(this)
        val foldMemberExpr = AstVisitorVisitTailExprClosure1x3(this)
        // Alternatives are tried in the order with, select, member, and a tail with none of them
        // throws IllegalStateException.
        return when {
            tail.withExpr() != null -> foldWithExpr(term, tail.withExpr())
            tail.selectExpr() != null -> foldSelectExpr(term, tail.selectExpr())
            tail.memberExpr() != null -> foldMemberExpr(term, tail.memberExpr())
            else -> throw IllegalStateException()
        }
    }
}
