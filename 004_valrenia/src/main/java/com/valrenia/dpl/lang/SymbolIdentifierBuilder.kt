/*
 * Wraps the IDENTIFIER token text of a symbol identifier node, unchanged, as an Identifier.
 */
package com.valrenia.dpl.lang

import com.valrenia.npl.grammar.NplParser.SymbolIdentifierContext

class SymbolIdentifierBuilder(private val ctx: SymbolIdentifierContext) : () -> Identifier {
    override fun invoke() = Identifier(ctx.IDENTIFIER().text)
}
