/*
 * Node for reading a named field from a receiver; only the receiver is a child expression.
 */
package com.valrenia.npl.lang

data class MemberExpr(
    val receiver: Expr,
    val field: Identifier,
) : Expr() {
    override var hasSideEffects: Boolean = false
        private set
    override var producesSideEffects = false
    override var producesLocalizedSideEffects: Boolean = false
        private set

    override fun children(): List<Expr> = listOf(receiver)
}
