package com.valrenia.npl.lang

import com.valrenia.npl.grammar.NplParser

/**
 * Builds a notify statement with its arguments and optional resume action.
 */
internal class AstVisitorVisitNotifyStmtClosure(
    private val ctx: NplParser.NotifyStmtContext,
    private val visitor: AstVisitor,
) : () -> NotifyStmt {
    override fun invoke(): NotifyStmt {
        // No argument list means no arguments; the resume action stays null when absent.
        val arguments = ctx.exprList()?.let { visitor.parseExprList(it) } ?: emptyList()
        val identifier = visitor.visitNotificationIdentifier(ctx.notificationIdentifier())
        val resume = ctx.resumeIdentifier()?.let { visitor.visitResumeIdentifier(it) }
        return NotifyStmt(identifier, arguments, resume)
    }
}
