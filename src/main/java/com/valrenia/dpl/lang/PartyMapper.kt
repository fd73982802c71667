/*
 * Turns a party parse node into a PartyIdentifier. The visitor supplies the identifier, the
 * modifier token picks ExternalParty or ListedParty, and visitor.source wraps the result together
 * with the node.
 */
package com.valrenia.dpl.lang

import com.valrenia.npl.grammar.NplParser

private class PartyMapper(
    private val visitor: AstVisitor,
) : (NplParser.PartyContext) -> PartyIdentifier {
    override fun invoke(ctx: NplParser.PartyContext): PartyIdentifier {
        // token type 66 is the modifier that marks an external party
        val externalParty = ctx.mod?.type == 66
        val partyIdentifier = visitor.visitParty(ctx) as Identifier
        val party = if (externalParty) ExternalParty(partyIdentifier) else ListedParty(partyIdentifier)
        return visitor.source(ctx, PartyProvider(party))
    }
}
