/*
 * Wraps the IDENTIFIER token text of a protocol identifier node, unchanged, as an Identifier.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser.ProtocolIdentifierContext

internal class AstVisitorVisitProtocolIdentifierClosure(private val ctx: ProtocolIdentifierContext) : () -> Identifier {
    override fun invoke() = Identifier(ctx.IDENTIFIER().text)
}
