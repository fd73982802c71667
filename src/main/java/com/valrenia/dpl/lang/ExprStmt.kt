/*
 * Statement node that wraps a single expression.
 */
package com.valrenia.dpl.lang

data class ExprStmt(val expr: Expr) : Statement() {
    /**
     * The wrapped expression is the only child.
     */
    override fun children(): List<Expr> = listOf(expr)
}
