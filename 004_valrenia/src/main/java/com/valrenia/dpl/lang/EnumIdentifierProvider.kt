/*
 * Builds an Identifier from the enum identifier node's IDENTIFIER token text whenever it is
 * invoked.
 */
package com.valrenia.dpl.lang

import com.valrenia.npl.grammar.NplParser

private class EnumIdentifierProvider(
    private val ctx: NplParser.EnumIdentifierContext,
) : () -> Identifier {
    override fun invoke(): Identifier = Identifier(ctx.IDENTIFIER().text)
}
