/*
 * Wraps the IDENTIFIER token text of a qualified identifier node, unchanged, as an Identifier.
 */
package com.valrenia.dpl.lang

import com.valrenia.npl.grammar.NplParser.QualifiedIdentifierContext

class QualifiedIdentifierBuilder(private val ctx: QualifiedIdentifierContext) : () -> Identifier {
    override fun invoke() = Identifier(ctx.IDENTIFIER().text)
}
