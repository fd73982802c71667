/*
 * Conditional expression node holding a condition, a consequent and an optional alternate.
 */
package com.valrenia.dpl.lang

data class IfExpr(
    val condition: Expr,
    val consequent: Expr,
    val alternate: Expr?,
) : Expr() {
    override fun children(): List<Expr> = listOf(condition, consequent) + listOfOption(alternate)
    /**
     * Starts false but is a var, so it can be set later.
     */
    override var hasSideEffects = false
}
