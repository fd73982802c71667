/*
 * Binds an expression to a name; its children are the name, then the bound expression.
 */
package com.valrenia.dpl.lang

data class VariableBinding(val lhs: Identifier, val rhs: Expr) : Binding() {
    override fun children(): List<Expr> {
        return listOf(lhs, rhs)
    }
}
