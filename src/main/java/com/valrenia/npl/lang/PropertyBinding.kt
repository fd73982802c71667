/*
 * An expression that binds the value rhs to the member expression lhs. It always reports side
 * effects, but never localized ones.
 */
package com.valrenia.npl.lang

data class PropertyBinding(
    val lhs: MemberExpr,
    val rhs: Expr,
) : Binding() {
    /**
     * This is a var, unlike the side-effect flags, so it can be changed after construction.
     */
    override var resultIsConsumed = true
    override fun children(): List<Expr> = listOf(lhs, rhs)
    override val producesSideEffects = true
    override val producesLocalizedSideEffects = false
    override fun producesSideEffects(): Boolean = producesSideEffects
}
