/*
 * When invoked, converts a parsed notification declaration into a NotificationDecl, passing its
 * name, typed parameters and return type through the visitor.
 */
package com.valrenia.dpl.lang

import com.valrenia.npl.grammar.NplParser

internal class AstVisitorVisitNotificationDeclClosure(
    private val visitor: AstVisitor,
    private val ctx: NplParser.NotificationDeclContext,
) : () -> NotificationDecl {
    override fun invoke(): NotificationDecl =
        NotificationDecl(
            name = visitor.visitNotificationIdentifier(ctx.notificationIdentifier()),
            parameters = AstVisitor.optional(ctx.paramList().typedIdentifiers()) { visitor.parseTypedIdentifiers(it) },
            returns = visitor.parseTypeExpr(ctx.typeExpr())
        )
}
