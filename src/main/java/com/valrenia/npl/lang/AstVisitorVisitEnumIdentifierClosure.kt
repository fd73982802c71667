/*
 * Builds an Identifier from the enum identifier node's IDENTIFIER token text whenever it is
 * invoked.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

internal class AstVisitorVisitEnumIdentifierClosure(
    private val ctx: NplParser.EnumIdentifierContext,
) : () -> Identifier {
    override fun invoke(): Identifier = Identifier(ctx.IDENTIFIER().text)
}
