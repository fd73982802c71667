package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

/**
 * Builds the name of an identifier declaration from its token text.
 */
internal class AstVisitorVisitNplIdentifierClosure(private val ctx: NplParser.NplIdentifierContext) : () -> Identifier {
    override fun invoke(): Identifier = Identifier(ctx.IDENTIFIER().text)
}
