/*
 * Exposes the visitor's type-expression parsing as a function object, so CallExprProvider can pass
 * it to optionalList.
 */
package com.valrenia.dpl.lang

import com.valrenia.npl.grammar.NplParser

internal class TypeExprConverter(
    private val visitor: AstVisitor,
) : (NplParser.TypeExprContext) -> TypeExpr {
    override fun invoke(ctx: NplParser.TypeExprContext): TypeExpr = visitor.parseTypeExpr(ctx)
}
