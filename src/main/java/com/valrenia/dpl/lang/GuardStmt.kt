/*
 * Statement holding a guard expression and its message; only the expression is a child node.
 */
package com.valrenia.dpl.lang

data class GuardStmt(val expr: Expr, val message: String) : Statement() {
    override fun children(): List<Expr> = listOf(expr)
}
