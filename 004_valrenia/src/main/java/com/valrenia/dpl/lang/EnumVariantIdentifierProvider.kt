/*
 * Builds an Identifier from the enum variant identifier node's IDENTIFIER token text whenever it
 * is invoked.
 */
package com.valrenia.dpl.lang

import com.valrenia.npl.grammar.NplParser

private class EnumVariantIdentifierProvider(
    private val ctx: NplParser.EnumVariantIdentifierContext,
) : () -> Identifier {
    override fun invoke(): Identifier = Identifier(ctx.IDENTIFIER().text)
}
