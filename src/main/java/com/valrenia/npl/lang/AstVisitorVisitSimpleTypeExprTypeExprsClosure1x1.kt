/*
 * Adapts the visitor's parseTypeExpr to a function type, so it can serve as a list mapper.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser.TypeExprContext

internal class AstVisitorVisitSimpleTypeExprTypeExprsClosure1x1(private val visitor: AstVisitor) : (TypeExprContext) -> TypeExpr {
    override fun invoke(it: TypeExprContext) = visitor.parseTypeExpr(it)
}
