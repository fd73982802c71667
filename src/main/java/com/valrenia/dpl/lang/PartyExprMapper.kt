/*
 * Delegates converting one party node to the visitor's visitParty.
 */
package com.valrenia.dpl.lang

import com.valrenia.npl.grammar.NplParser.PartyContext

class PartyExprMapper(private val visitor: AstVisitor) : (PartyContext) -> Expr {
    override fun invoke(p1: PartyContext) = visitor.visitParty(p1)
}
