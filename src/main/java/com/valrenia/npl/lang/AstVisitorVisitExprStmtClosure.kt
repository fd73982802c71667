package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

/**
 * Wraps an expression used as a statement.
 */
internal class AstVisitorVisitExprStmtClosure(
    private val ctx: NplParser.ExprStmtContext,
    private val visitor: AstVisitor,
) : () -> ExprStmt {
    override fun invoke(): ExprStmt = ExprStmt(visitor.parseExpr(ctx.expr()))
}
