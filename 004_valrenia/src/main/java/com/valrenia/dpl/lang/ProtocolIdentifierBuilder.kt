/*
 * Wraps the IDENTIFIER token text of a protocol identifier node, unchanged, as an Identifier.
 */
package com.valrenia.dpl.lang

import com.valrenia.npl.grammar.NplParser.ProtocolIdentifierContext

class ProtocolIdentifierBuilder(private val ctx: ProtocolIdentifierContext) : () -> Identifier {
    override fun invoke() = Identifier(ctx.IDENTIFIER().text)
}
