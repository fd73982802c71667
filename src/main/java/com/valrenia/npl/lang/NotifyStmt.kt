/*
 * Statement node that sends a notification with argument expressions and an optional resume
 * action, and always reports side effects.
 */
package com.valrenia.npl.lang

data class NotifyStmt(
    val notification: Identifier,
    val arguments: List<Expr>,
    val resume: Identifier?,
) : Statement() {
    override var resultIsConsumed: Boolean = true

    override fun children(): List<Expr> = listOf(this.notification) + this.arguments + listOfNotNull(this.resume)

    override fun producesSideEffects(): Boolean = true
}
