/*
 * Builds an Identifier from the enum variant identifier node's IDENTIFIER token text whenever it
 * is invoked.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

internal class AstVisitorVisitEnumVariantIdentifierClosure(
    private val ctx: NplParser.EnumVariantIdentifierContext,
) : () -> Identifier {
    override fun invoke(): Identifier = Identifier(ctx.IDENTIFIER().text)
}
