package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

/**
 * Overridable operators become a method call on the left operand with the right operand as the single
 * argument; built-in operators keep a binary node. The left operand is parsed first in both cases.
 */
internal class AstVisitorVisitBinaryOpClosure(
    private val ctx: NplParser.BinaryOpContext,
    private val visitor: AstVisitor,
) : () -> Expr {
    override fun invoke(): Expr =
        when (val op = AstBuilder.binaryOperators.getValue(ctx.bop.type)) {
            is OverridableOperator -> {
                val method = Identifier(op.methodName, TypeTraits(isMember = true, isOperator = true))
                val lhs = MemberExpr(visitor.parseExpr(ctx.expr(0)), method)
                InvokeExpr(lhs, emptyList(), listOf(null to visitor.parseExpr(ctx.expr(1))))
            }
            is BuiltinOperator -> {
                val left = visitor.parseExpr(ctx.expr(0))
                BinOpExpr(left, op, visitor.parseExpr(ctx.expr(1)))
            }
            else -> throw NoWhenBranchMatchedException()
        }
}
