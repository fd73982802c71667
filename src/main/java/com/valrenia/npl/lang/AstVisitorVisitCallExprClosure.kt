/*
 * Builds an InvokeExpr from a call node. The visitor resolves the function, type arguments go
 * through optionalList with AstVisitorVisitSimpleTypeExprTypeExprsClosure1x1, and a missing argument list
 * becomes an empty list.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

internal class AstVisitorVisitCallExprClosure(
    private val ctx: NplParser.CallExprContext,
    private val visitor: AstVisitor,
) : () -> InvokeExpr {
    override fun invoke(): InvokeExpr {
        // This is null when the call has no type parameters, because each safe call stops at an
        // absent node.
        val typeParams = ctx.typeParameters()?.typeExprList()?.typeExpr()
        return InvokeExpr(
            callee = visitor.visitFunctionIdentifier(ctx.functionIdentifier()) as Expr,
            typeArguments = AstVisitor.optionalList(typeParams, AstVisitorVisitSimpleTypeExprTypeExprsClosure1x1(visitor)),
            optionallyNamedArguments = ctx.namedOrUnnamedExprList()?.let { visitor.parseNamedOrUnnamedExprList(it) } ?: emptyList(),
        )
    }
}
