/*
 * Builds an Identifier from the action identifier node's IDENTIFIER token text each time it is
 * invoked.
 */
package com.valrenia.dpl.lang

import com.valrenia.npl.grammar.NplParser

private class ActionIdentifierProvider(
    private val ctx: NplParser.ActionIdentifierContext,
) : () -> Identifier {
    override fun invoke(): Identifier = Identifier(ctx.IDENTIFIER().text)
}
