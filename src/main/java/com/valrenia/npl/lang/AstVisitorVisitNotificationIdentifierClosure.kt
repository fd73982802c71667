/*
 * When invoked, builds an Identifier from only the IDENTIFIER token text of a notification
 * identifier context.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

internal class AstVisitorVisitNotificationIdentifierClosure(
    private val ctx: NplParser.NotificationIdentifierContext,
) : () -> Identifier {
    override fun invoke() =
        Identifier(
            name = ctx.IDENTIFIER().text
        )
}
