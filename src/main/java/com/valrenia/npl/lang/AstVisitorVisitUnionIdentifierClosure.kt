/*
 * Turns a union identifier node into an Identifier from its IDENTIFIER token text.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser.UnionIdentifierContext

internal class AstVisitorVisitUnionIdentifierClosure(private val ctx: UnionIdentifierContext) : () -> Identifier {
    override fun invoke(): Identifier {
        return Identifier(ctx.IDENTIFIER().text)
    }
}
