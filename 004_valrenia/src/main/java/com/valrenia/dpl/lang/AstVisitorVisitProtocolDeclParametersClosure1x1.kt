package com.valrenia.dpl.lang

import com.valrenia.npl.grammar.NplParser

/**
 * One context may declare several identifiers, hence a list of PropertyTypeDecl per entry.
 */
internal class AstVisitorVisitProtocolDeclParametersClosure1x1(receiver: AstVisitor) : (NplParser.MemberTypedIdentifiersContext) -> List<PropertyTypeDecl> {
    val visitor = receiver::parseMemberTypedIdentifiers
    override fun invoke(p1: NplParser.MemberTypedIdentifiersContext): List<PropertyTypeDecl> {
        return visitor(p1)
    }
}
