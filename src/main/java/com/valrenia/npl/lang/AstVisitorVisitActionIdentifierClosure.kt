/*
 * Builds an Identifier from the action identifier node's IDENTIFIER token text each time it is
 * invoked.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

internal class AstVisitorVisitActionIdentifierClosure(
    private val ctx: NplParser.ActionIdentifierContext,
) : () -> Identifier {
    override fun invoke(): Identifier = Identifier(ctx.IDENTIFIER().text)
}
