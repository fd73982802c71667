/*
 * Delegates like TypeExprConverter, parsing each TypeExprContext through the visitor.
 * FunctionTypeProvider uses it for parameter types.
 */
package com.valrenia.dpl.lang

import com.valrenia.npl.grammar.NplParser

internal class FunctionParameterConverter(
    private val visitor: AstVisitor,
) : (NplParser.TypeExprContext) -> TypeExpr {
    override fun invoke(ctx: NplParser.TypeExprContext): TypeExpr = visitor.parseTypeExpr(ctx)
}
