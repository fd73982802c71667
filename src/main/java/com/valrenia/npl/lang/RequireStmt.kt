/*
 * A require statement has side effects only when its checked expression does.
 */
package com.valrenia.npl.lang

data class RequireStmt(val expr: Expr, val message: String) : Statement() {
    override fun children() = listOf(expr)

    override fun producesSideEffects(): Boolean = expr.producesSideEffects
}
