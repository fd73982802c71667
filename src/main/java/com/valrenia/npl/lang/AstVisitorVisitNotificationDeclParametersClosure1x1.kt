/*
 * Wraps the visitor's typed-identifier parsing as a function object, so a TypedIdentifiersContext
 * can be passed wherever a mapping lambda is expected.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

internal class AstVisitorVisitNotificationDeclParametersClosure1x1(
    private val visitor: AstVisitor,
) : (NplParser.TypedIdentifiersContext) -> List<TypedIdentifier> {
    override fun invoke(ctx: NplParser.TypedIdentifiersContext): List<TypedIdentifier> =
        visitor.parseTypedIdentifiers(ctx)
}
