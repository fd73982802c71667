/*
 * Wraps the IDENTIFIER token text of a resume identifier node, unchanged, as an Identifier.
 */
package com.valrenia.dpl.lang

import com.valrenia.npl.grammar.NplParser.ResumeIdentifierContext

class ResumeIdentifierBuilder(private val ctx: ResumeIdentifierContext) : () -> Identifier {
    override fun invoke() = Identifier(ctx.IDENTIFIER().text)
}
