/*
 * When invoked, builds an Identifier whose name is the function identifier context's whole text.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

internal class AstVisitorVisitFunctionIdentifierClosure(
    private val ctx: NplParser.FunctionIdentifierContext,
) : () -> Identifier {
    override fun invoke() =
        Identifier(
            name = ctx.text
        )
}
