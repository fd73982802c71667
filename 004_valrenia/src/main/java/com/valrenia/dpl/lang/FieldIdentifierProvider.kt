/*
 * Builds an Identifier from the node's whole text, not from a single IDENTIFIER token as the
 * similar providers do.
 */
package com.valrenia.dpl.lang

import com.valrenia.npl.grammar.NplParser

private class FieldIdentifierProvider(
    private val ctx: NplParser.FieldIdentifierContext,
) : () -> Identifier {
    override fun invoke(): Identifier = Identifier(ctx.text)
}
