package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplLexer
import com.valrenia.npl.grammar.NplParser

/**
 * A state without modifier is a default state; initial and final come from the modifier token.
 */
internal class AstVisitorParseStateDeclClosure(
    private val ctx: NplParser.StateDeclContext,
    private val visitor: AstVisitor,
) : () -> StateDecl {
    override fun invoke(): StateDecl {
        val modifier = when (val type = ctx.mod?.type) {
            null -> StateModifier.DEFAULT
            NplLexer.INITIAL -> StateModifier.INITIAL
            NplLexer.FINAL -> StateModifier.FINAL
            else -> error("Unknown type '$type'")
        }
        return StateDecl(visitor.visitStateIdentifier(ctx.stateIdentifier()), modifier)
    }
}
