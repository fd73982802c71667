/*
 * Leaf expression for the current object, with no children or side effects; unlike the data-class
 * literals, instances compare by identity.
 */
package com.valrenia.dpl.lang

class ThisExpr : Expr() {
    override val hasSideEffects = false
    override fun children(): List<Expr> = emptyList()
}
