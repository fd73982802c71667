/*
 * Binary operator node whose two mutable side-effect flags start false; BinOpExprAnalyzer sets
 * them from the operands.
 */
package com.valrenia.npl.lang

data class BinOpExpr(val left: Expr, val operator: BuiltinOperator, val right: Expr): Expr() {
    override var hasSideEffects = false
    override var producesSideEffects = false
    override val producesLocalizedSideEffects = false
    override fun children() = listOf(left, right)
}
