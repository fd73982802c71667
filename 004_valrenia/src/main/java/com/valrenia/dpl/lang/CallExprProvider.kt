/*
 * Builds an InvokeExpr from a call node. The visitor resolves the function, type arguments go
 * through optionalList with TypeExprConverter, and a missing argument list becomes an empty list.
 */
package com.valrenia.dpl.lang

import com.valrenia.npl.grammar.NplParser

private class CallExprProvider(
    private val visitor: AstVisitor,
    private val ctx: NplParser.CallExprContext,
) : () -> InvokeExpr {
    override fun invoke(): InvokeExpr {
        // This is null when the call has no type parameters, because each safe call stops at an
        // absent node.
        val typeParams = ctx.typeParameters()?.typeExprList()?.typeExpr()
        return InvokeExpr(
            function = visitor.visitFunctionIdentifier(ctx.functionIdentifier()) as Expr,
            typeParameters = AstVisitor.optionalList(typeParams, TypeExprConverter(visitor)),
            parameters = ctx.exprList()?.let { visitor.parseExprList(it) } ?: emptyList(),
        )
    }
}
