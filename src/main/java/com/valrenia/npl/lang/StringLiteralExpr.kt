/*
 * A string literal value expression, a leaf with no child expressions.
 */
package com.valrenia.npl.lang

data class StringLiteralExpr(override val value: String) : ValueExpr() {
    override fun children(): List<Expr> = emptyList()
}
