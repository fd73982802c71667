/*
 * Wraps the IDENTIFIER token text of a state identifier node, unchanged, as an Identifier.
 */
package com.valrenia.dpl.lang

import com.valrenia.npl.grammar.NplParser.StateIdentifierContext

class StateIdentifierBuilder(private val ctx: StateIdentifierContext) : () -> Identifier {
    override fun invoke() = Identifier(ctx.IDENTIFIER().text)
}
