/*
 * Binary operator expression whose only children are its two operands, not the operator.
 */
package com.valrenia.dpl.lang

data class BinOpExpr(val left: Expr, val operator: BuiltinOperator, val right: Expr) : Expr() {
    override fun children(): List<Expr> = listOf(left, right)
    override var hasSideEffects: Boolean = false
}
