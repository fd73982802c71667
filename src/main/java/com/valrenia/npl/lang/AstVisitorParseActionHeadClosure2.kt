package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

/**
 * Parses the parameter list of an action head into typed identifiers.
 */
internal class AstVisitorParseActionHeadClosure2(private val visitor: AstVisitor) : (NplParser.TypedIdentifiersContext) -> List<TypedIdentifier> {
    override fun invoke(ctx: NplParser.TypedIdentifiersContext): List<TypedIdentifier> = visitor.parseTypedIdentifiers(ctx)
}
