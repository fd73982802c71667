/*
 * Turns a this-member identifier node into an Identifier made only from its IDENTIFIER token text.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser.ThisMemberIdentifierContext

internal class AstVisitorVisitThisMemberIdentifierClosure(private val ctx: ThisMemberIdentifierContext) : () -> Identifier {
    override fun invoke(): Identifier {
        return Identifier(ctx.IDENTIFIER().text)
    }
}
