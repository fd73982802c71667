/*
 * Builds a FunctionTypeExpr. Parameter types come from the optional type list through
 * optionalList, and the result type comes from the node's single typeExpr.
 */
package com.valrenia.dpl.lang

import com.valrenia.npl.grammar.NplParser

private class FunctionTypeProvider(
    private val visitor: AstVisitor,
    private val ctx: NplParser.FunctionContext,
) : () -> FunctionTypeExpr {
    override fun invoke(): FunctionTypeExpr {
        val parameterTypes =
            AstVisitor.optionalList(ctx.typeExprList()?.typeExpr(), FunctionParameterConverter(visitor))
        val resultType = visitor.parseTypeExpr(ctx.typeExpr())
        return FunctionTypeExpr(parameterTypes, resultType)
    }
}
