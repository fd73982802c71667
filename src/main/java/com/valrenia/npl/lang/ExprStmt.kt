/*
 * Statement wrapping one expression, passing both side-effect queries and its child list to that
 * expression.
 */
package com.valrenia.npl.lang

data class ExprStmt(
    val expr: Expr,
) : Statement() {
    override fun children(): List<Expr> = listOf(expr)

    override fun producesSideEffects(): Boolean = expr.producesSideEffects

    override fun producesLocalizedSideEffects(): Boolean = expr.producesLocalizedSideEffects
}
