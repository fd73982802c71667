package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

/**
 * A party is a named identifier or a party literal; the identifier is used whenever it is present.
 */
internal class AstVisitorVisitPartyClosure(
    private val ctx: NplParser.PartyContext,
    private val visitor: AstVisitor,
) : () -> Expr {
    override fun invoke(): Expr =
        ctx.IDENTIFIER()?.let { Identifier(it.text) } ?: visitor.visitPartyLiteral(ctx.partyLiteral())
}
