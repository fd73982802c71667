/*
 * When invoked, builds an Identifier named by the text of the context's IDENTIFIER token.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

internal class AstVisitorVisitIdentifierClosure(
    private val ctx: NplParser.IdentifierContext,
) : () -> Identifier {
    override fun invoke() =
        Identifier(
            name = ctx.IDENTIFIER().text
        )
}
