package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

/**
 * Turns one template parameter of a union declaration into its identifier.
 */
internal class AstVisitorVisitUnionDeclTemplateParamsClosure1x1(private val visitor: AstVisitor) : (NplParser.TypeIdentifierContext) -> Identifier {
    override fun invoke(ctx: NplParser.TypeIdentifierContext): Identifier = visitor.visitTypeIdentifier(ctx)
}
