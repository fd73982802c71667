/*
 * Represents this as an expression with no side effects of any kind and no children.
 */
package com.valrenia.npl.lang

class ThisExpr : Expr() {
    override val hasSideEffects: Boolean = false
    override val producesSideEffects: Boolean = false
    override val producesLocalizedSideEffects: Boolean = false
    override fun children(): List<@JvmWildcard Expr> = listOf()
}
