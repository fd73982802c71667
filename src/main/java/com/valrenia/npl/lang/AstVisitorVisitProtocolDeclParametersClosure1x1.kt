package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

/**
 * One context may declare several identifiers, hence a list of ConstructorParameterDecl per entry.
 */
internal class AstVisitorVisitProtocolDeclParametersClosure1x1(receiver: AstVisitor) : (NplParser.MemberTypedIdentifiersContext) -> List<ConstructorParameterDecl> {
    val visitor = receiver::parseMemberTypedIdentifiers
    override fun invoke(p1: NplParser.MemberTypedIdentifiersContext): List<ConstructorParameterDecl> {
        return visitor(p1)
    }
}
