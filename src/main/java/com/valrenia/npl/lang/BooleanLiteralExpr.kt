/*
 * A boolean literal expression that holds its value and has no child expressions.
 */
package com.valrenia.npl.lang

data class BooleanLiteralExpr(override val value: Boolean) : ValueExpr() {
    override fun children(): List<Expr> {
        return emptyList()
    }
}
