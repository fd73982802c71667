/*
 * Wraps the IDENTIFIER token text of a struct identifier node, unchanged, as an Identifier.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser.StructIdentifierContext

internal class AstVisitorVisitStructIdentifierClosure(private val ctx: StructIdentifierContext) : () -> Identifier {
    override fun invoke() = Identifier(ctx.IDENTIFIER().text)
}
