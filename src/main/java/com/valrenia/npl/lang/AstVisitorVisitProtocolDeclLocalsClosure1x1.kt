/*
 * Wraps the visitor's visitMemberDecl as a function value, mapping each member declaration context
 * to one PropertyDecl.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

internal class AstVisitorVisitProtocolDeclLocalsClosure1x1(receiver: AstVisitor) : (NplParser.MemberDeclContext) -> PropertyDecl {
    val visitor = receiver::visitMemberDecl
    override fun invoke(context: NplParser.MemberDeclContext): PropertyDecl {
        return visitor(context)
    }
}
