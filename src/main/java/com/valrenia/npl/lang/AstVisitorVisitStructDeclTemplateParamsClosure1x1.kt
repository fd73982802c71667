package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

/**
 * Turns one template parameter of a struct declaration into its identifier.
 */
internal class AstVisitorVisitStructDeclTemplateParamsClosure1x1(private val visitor: AstVisitor) : (NplParser.TypeIdentifierContext) -> Identifier {
    override fun invoke(ctx: NplParser.TypeIdentifierContext): Identifier = visitor.visitTypeIdentifier(ctx)
}
