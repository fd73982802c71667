/*
 * Expressions that carry a value and report none of the three kinds of side effects.
 */
package com.valrenia.npl.lang

sealed class ValueExpr : Expr() {
    abstract val value: Any
    override val hasSideEffects: Boolean = false

    override val producesSideEffects: Boolean = false

    override val producesLocalizedSideEffects: Boolean = false
}
