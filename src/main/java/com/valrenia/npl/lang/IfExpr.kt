/*
 * Conditional node whose children are the condition, the consequent and any alternate; its
 * side-effect flags start false until analysis sets them.
 */
package com.valrenia.npl.lang

data class IfExpr(val condition: Expr, val consequent: Expr, val alternate: Expr?) : Expr() {
    override var hasSideEffects = false
    override var producesSideEffects = false
    override var producesLocalizedSideEffects = false

    override fun children(): List<Expr> = listOf(condition, consequent) + listOfOption(alternate)
}
