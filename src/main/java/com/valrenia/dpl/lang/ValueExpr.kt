/*
 * Sealed base for expressions that carry a value; by default they have no side effects.
 */
package com.valrenia.dpl.lang

sealed class ValueExpr : Expr() {
    override val hasSideEffects = false

    abstract val value: Any
}
