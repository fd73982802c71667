/*
 * Boolean literal value expression with no children.
 */
package com.valrenia.dpl.lang

data class BooleanLiteralExpr(override val value: Boolean) : ValueExpr() {
    override fun children(): List<Expr> = emptyList()
}
