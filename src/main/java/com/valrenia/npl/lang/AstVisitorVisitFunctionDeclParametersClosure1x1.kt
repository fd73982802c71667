/*
 * Turns a typed-identifiers node into a list of TypedIdentifier through the visitor. It behaves
 * the same as AstVisitorVisitNotificationDeclParametersClosure1x1.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

internal class AstVisitorVisitFunctionDeclParametersClosure1x1(
    private val visitor: AstVisitor,
) : (NplParser.TypedIdentifiersContext) -> List<TypedIdentifier> {
    override fun invoke(ctx: NplParser.TypedIdentifiersContext): List<TypedIdentifier> =
        visitor.parseTypedIdentifiers(ctx)
}
