/*
 * Turns one party context into a PartyIdentifier, an ExternalParty when the mod token is MUL and a
 * ListedParty otherwise, then passes it through visitor.source with the context.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplLexer
import com.valrenia.npl.grammar.NplParser

internal class AstVisitorParseActionHeadPartiesClosure(private val visitor: AstVisitor) : Function1<NplParser.PartyContext, PartyIdentifier> {
    override fun invoke(it: NplParser.PartyContext): PartyIdentifier {
        // a MUL (*) mark makes an external party
        val external = it.mod?.type == NplLexer.MUL
        // The cast throws ClassCastException if visitParty returns any node that is not an
        // Identifier.
        val id = visitor.visitParty(it) as Identifier
        val party = if (external) {
            ExternalParty(id)
        } else {
            ListedParty(id)
        }
        return visitor.source(it, AstVisitorParseActionHeadPartiesClosure1x1(party))
    }
}
