/*
 * Wraps the visitor's parseAction as a function value, so each action declaration context maps to
 * one ActionDecl.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

internal class AstVisitorVisitProtocolDeclActionsClosure1x1(receiver: AstVisitor) : (NplParser.ActionDeclContext) -> ActionDecl {
    private val visitor = receiver::parseAction

    override fun invoke(context: NplParser.ActionDeclContext): ActionDecl {
        return visitor(context)
    }
}
