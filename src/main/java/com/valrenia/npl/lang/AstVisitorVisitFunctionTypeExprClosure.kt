/*
 * Builds a FunctionTypeExpr. Parameter types come from the optional type list through
 * optionalList, and the result type comes from the node's single typeExpr.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

internal class AstVisitorVisitFunctionTypeExprClosure(
    private val ctx: NplParser.FunctionTypeExprContext,
    private val visitor: AstVisitor,
) : () -> FunctionTypeExpr {
    override fun invoke(): FunctionTypeExpr {
        val parameterTypes =
            AstVisitor.optionalList(ctx.typeExprList()?.typeExpr(), AstVisitorVisitSimpleTypeExprTypeExprsClosure1x1(visitor))
        val resultType = visitor.parseTypeExpr(ctx.typeExpr())
        return FunctionTypeExpr(parameterTypes, resultType)
    }
}
