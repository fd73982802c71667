package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

/**
 * Builds a return statement with its optional value.
 */
internal class AstVisitorVisitReturnStmtClosure(
    private val ctx: NplParser.ReturnStmtContext,
    private val visitor: AstVisitor,
) : () -> ReturnStmt {
    // A bare return gives a statement without value.
    override fun invoke(): ReturnStmt = ReturnStmt(ctx.expr()?.let { visitor.parseExpr(it) })
}
