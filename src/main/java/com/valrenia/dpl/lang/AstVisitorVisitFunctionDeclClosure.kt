/*
 * Lazily turns one parsed function declaration into a FunctionDecl when invoked, asking the
 * visitor for the name, parameters, body, return type and annotations.
 */
package com.valrenia.dpl.lang

import com.valrenia.npl.grammar.NplParser

internal class AstVisitorVisitFunctionDeclClosure(
    val visitor: AstVisitor,
    private val ctx: NplParser.FunctionDeclContext,
) : () -> FunctionDecl {
    override fun invoke() =
        FunctionDecl(
            name = visitor.visitFunctionIdentifier(ctx.functionIdentifier()),
            parameters = AstVisitor.optional(ctx.paramList().typedIdentifiers(), AstVisitorVisitFunctionDeclParametersClosure1x1(this)),
            body = visitor.visitBlock(ctx.block()),
            returns = ctx.typeExpr()?.let(visitor::parseTypeExpr),
            annotations = AstVisitor.optionalList(ctx.annotation(), AstVisitorVisitFunctionDeclClosure1x1(visitor))
        )
}
