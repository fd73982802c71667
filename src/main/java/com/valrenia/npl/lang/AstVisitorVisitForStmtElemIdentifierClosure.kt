package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

/**
 * Builds the identifier of a for-loop element from its token text.
 */
internal class AstVisitorVisitForStmtElemIdentifierClosure(private val ctx: NplParser.ForStmtElemIdentifierContext) : () -> Identifier {
    override fun invoke(): Identifier = Identifier(ctx.IDENTIFIER().text)
}
