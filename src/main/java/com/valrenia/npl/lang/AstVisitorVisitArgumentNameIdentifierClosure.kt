package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

/**
 * Builds the identifier naming an argument, such as observers in a party list, from its token text.
 */
internal class AstVisitorVisitArgumentNameIdentifierClosure(private val ctx: NplParser.ArgumentNameIdentifierContext) : () -> Identifier {
    override fun invoke(): Identifier = Identifier(ctx.IDENTIFIER().text)
}
