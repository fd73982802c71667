/*
 * Wraps the visitor's typed-identifier parsing as a function object, so a TypedIdentifiersContext
 * can be passed wherever a mapping lambda is expected.
 */
package com.valrenia.dpl.lang

import com.valrenia.npl.grammar.NplParser

private class ParseTypedIdentifiersFunction(
    private val visitor: AstVisitor,
) : (NplParser.TypedIdentifiersContext) -> List<TypedIdentifier> {
    override fun invoke(ctx: NplParser.TypedIdentifiersContext): List<TypedIdentifier> =
        visitor.parseTypedIdentifiers(ctx)
}
