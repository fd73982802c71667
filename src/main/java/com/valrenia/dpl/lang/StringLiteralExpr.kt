/*
 * Leaf literal expression carrying a string value, so it reports no child expressions.
 */
package com.valrenia.dpl.lang

data class StringLiteralExpr(override val value: String) : ValueExpr() {
    override fun children(): List<Expr> = emptyList()
}
