package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

/**
 * Parses one member field of a struct declaration.
 */
internal class AstVisitorVisitStructDeclMembersClosure1x1(private val visitor: AstVisitor) : (NplParser.TypedIdentifierContext) -> TypedIdentifier {
    override fun invoke(ctx: NplParser.TypedIdentifierContext): TypedIdentifier = visitor.parseTypedIdentifier(ctx)
}
