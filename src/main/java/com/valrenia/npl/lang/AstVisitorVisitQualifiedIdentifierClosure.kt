/*
 * Wraps the IDENTIFIER token text of a qualified identifier node, unchanged, as an Identifier.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser.QualifiedIdentifierContext

internal class AstVisitorVisitQualifiedIdentifierClosure(private val ctx: QualifiedIdentifierContext) : () -> Identifier {
    override fun invoke() = Identifier(ctx.IDENTIFIER().text)
}
