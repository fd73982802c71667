/*
 * Wraps the IDENTIFIER token text of a resume identifier node, unchanged, as an Identifier.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser.ResumeIdentifierContext

internal class AstVisitorVisitResumeIdentifierClosure(private val ctx: ResumeIdentifierContext) : () -> Identifier {
    override fun invoke() = Identifier(ctx.IDENTIFIER().text)
}
