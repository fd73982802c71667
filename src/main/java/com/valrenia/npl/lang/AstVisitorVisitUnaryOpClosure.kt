package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

/**
 * Rewrites a prefix operator as a call of the operator method on its operand.
 */
internal class AstVisitorVisitUnaryOpClosure(
    private val ctx: NplParser.UnaryOpContext,
    private val visitor: AstVisitor,
) : () -> InvokeExpr {
    override fun invoke(): InvokeExpr {
        // The operand is rewritten as a call without arguments of the operator's method on it.
        val op = AstBuilder.unaryOperators.getValue(ctx.prefix.type)
        val method = Identifier(op.methodName, TypeTraits(isMember = true, isOperator = true))
        val lhs = MemberExpr(visitor.parseExpr(ctx.expr()), method)
        return InvokeExpr(lhs, emptyList(), emptyList())
    }
}
