package com.valrenia.dpl.lang

/**
 * An expression that selects an action to transition to, given parties, action values and a receiver.
 */
data class SelectExpr(
    val parties: List<Expr>,
    val action: String,
    val actionValues: List<Expr>,
    val receiver: Expr,
) : Expr() {
    /**
     * Always treated as having side effects, so it is never dropped as a pure expression.
     */
    override var hasSideEffects: Boolean = true

    /**
     * Children are listed as parties, then receiver, then action values, which differs from
     * declaration order.
     */
    override fun children(): List<Expr> = parties + listOf(receiver) + actionValues
}
