package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

/**
 * Builds a block from its update statements in source order.
 */
internal class AstVisitorVisitBlockClosure(
    private val ctx: NplParser.BlockContext,
    private val visitor: AstVisitor,
) : () -> BlockExpr {
    // Each update statement must visit to a Statement; the list stays mutable for later passes.
    override fun invoke(): BlockExpr = BlockExpr(ctx.updateStatement().map { visitor.visit(it) as Statement }.toMutableList())
}
