/*
 * Wraps the IDENTIFIER token text of a state identifier node, unchanged, as an Identifier.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser.StateIdentifierContext

internal class AstVisitorVisitStateIdentifierClosure(private val ctx: StateIdentifierContext) : () -> Identifier {
    override fun invoke() = Identifier(ctx.IDENTIFIER().text)
}
