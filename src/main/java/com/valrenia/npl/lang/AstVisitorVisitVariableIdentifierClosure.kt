/*
 * Turns a variable identifier node into an Identifier from its IDENTIFIER token text.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser.VariableIdentifierContext

internal class AstVisitorVisitVariableIdentifierClosure(private val ctx: VariableIdentifierContext) : () -> Identifier {
    override fun invoke(): Identifier {
        return Identifier(ctx.IDENTIFIER().text)
    }
}
