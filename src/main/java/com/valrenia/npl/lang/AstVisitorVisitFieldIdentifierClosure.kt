/*
 * Builds an Identifier from the node's whole text, not from a single IDENTIFIER token as the
 * similar providers do.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

internal class AstVisitorVisitFieldIdentifierClosure(
    private val ctx: NplParser.FieldIdentifierContext,
) : () -> Identifier {
    override fun invoke(): Identifier = Identifier(ctx.text)
}
