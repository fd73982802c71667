/*
 * Sends a party parse node to visitor.visitParty and returns the raw Expr, without PartyMapper's
 * external or listed classification.
 */
package com.valrenia.dpl.lang

import com.valrenia.npl.grammar.NplParser

private class PartyVisitorReference(
    private val visitor: AstVisitor,
) : (NplParser.PartyContext) -> Expr {
    override fun invoke(ctx: NplParser.PartyContext): Expr = visitor.visitParty(ctx)
}
