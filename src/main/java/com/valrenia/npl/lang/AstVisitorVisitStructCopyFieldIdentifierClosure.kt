package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

/**
 * Builds the identifier of a field named in a struct copy from its token text.
 */
internal class AstVisitorVisitStructCopyFieldIdentifierClosure(private val ctx: NplParser.StructCopyFieldIdentifierContext) : () -> Identifier {
    override fun invoke(): Identifier = Identifier(ctx.IDENTIFIER().text)
}
