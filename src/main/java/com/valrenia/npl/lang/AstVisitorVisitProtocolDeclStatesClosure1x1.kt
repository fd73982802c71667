/*
 * Wraps the visitor's parseStateDecl as a function value, mapping each state declaration context
 * to one StateDecl.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

internal class AstVisitorVisitProtocolDeclStatesClosure1x1(receiver: AstVisitor) : (NplParser.StateDeclContext) -> StateDecl {
    private val visitor = receiver::parseStateDecl

    override fun invoke(context: NplParser.StateDeclContext): StateDecl {
        return visitor(context)
    }
}
