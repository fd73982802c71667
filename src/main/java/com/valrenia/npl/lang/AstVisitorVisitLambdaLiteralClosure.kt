/*
 * Lazily builds a LambdaExpr when invoked, asking the visitor for the lambda's typed parameters,
 * its declared return type and its single body expression.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

internal class AstVisitorVisitLambdaLiteralClosure(
    private val ctx: NplParser.LambdaLiteralContext,
    private val visitor: AstVisitor,
) : () -> LambdaExpr {
    override fun invoke(): LambdaExpr =
        LambdaExpr(
            parameters = AstVisitor.optional(ctx.paramList().typedIdentifiers()) { visitor.parseTypedIdentifiers(it) },
            returnType = visitor.parseTypeExpr(ctx.typeExpr()),
            body = visitor.parseExpr(ctx.expr()),
        )
}
