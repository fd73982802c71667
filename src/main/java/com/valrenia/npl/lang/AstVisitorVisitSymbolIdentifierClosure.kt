/*
 * Wraps the IDENTIFIER token text of a symbol identifier node, unchanged, as an Identifier.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser.SymbolIdentifierContext

internal class AstVisitorVisitSymbolIdentifierClosure(private val ctx: SymbolIdentifierContext) : () -> Identifier {
    override fun invoke() = Identifier(ctx.IDENTIFIER().text)
}
