/*
 * Field access on a receiver expression; only the receiver counts as a child.
 */
package com.valrenia.dpl.lang

data class MemberExpr(val receiver: Expr, val field: Identifier) : Expr() {
    override val hasSideEffects = false

    override fun children(): List<Expr> = listOf(receiver)
}
