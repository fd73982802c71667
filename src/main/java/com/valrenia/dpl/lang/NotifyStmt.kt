/*
 * A statement naming a notification with arguments; children appends the optional resume
 * identifier after them.
 */
package com.valrenia.dpl.lang

data class NotifyStmt(
    val notification: Identifier,
    val arguments: List<Expr>,
    val resume: Identifier?
) : Statement() {
    override fun children(): List<Expr> =
        listOf(notification) + arguments + listOfOption(resume)
}
