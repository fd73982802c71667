package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

/**
 * Dispatches a type expression to the visit of its alternative: simple, function or derived type.
 */
internal class AstVisitorParseTypeExprClosure(
    private val ctx: NplParser.TypeExprContext,
    private val visitor: AstVisitor,
) : () -> TypeExpr {
    override fun invoke(): TypeExpr =
        when (ctx) {
            is NplParser.SimpleTypeExprContext -> visitor.visitSimpleTypeExpr(ctx)
            is NplParser.FunctionTypeExprContext -> visitor.visitFunctionTypeExpr(ctx)
            is NplParser.DerivedTypeExprContext -> visitor.visitDerivedTypeExpr(ctx)
            else -> throw IllegalStateException("Illegal TypeExpr: ${ctx.javaClass.simpleName}")
        }
}
