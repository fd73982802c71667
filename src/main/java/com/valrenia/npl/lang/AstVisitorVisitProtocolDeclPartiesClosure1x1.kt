/*
 * Maps each party context to an Identifier through the visitor's visitParty.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

internal class AstVisitorVisitProtocolDeclPartiesClosure1x1(private val visitor: AstVisitor) : (NplParser.PartyContext) -> Identifier {
    override fun invoke(it: NplParser.PartyContext): Identifier {
        // The cast fails at runtime if visitParty returns anything else.
        return visitor.visitParty(it) as Identifier
    }
}
