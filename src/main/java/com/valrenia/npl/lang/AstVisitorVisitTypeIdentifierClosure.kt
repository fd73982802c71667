/*
 * Turns a type identifier node into an Identifier from its IDENTIFIER token text.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser.TypeIdentifierContext

internal class AstVisitorVisitTypeIdentifierClosure(private val ctx: TypeIdentifierContext) : () -> Identifier {
    override fun invoke(): Identifier {
        return Identifier(ctx.IDENTIFIER().text)
    }
}
