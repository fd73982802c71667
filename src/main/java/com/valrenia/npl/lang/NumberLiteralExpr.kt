/*
 * Expression node holding a numeric literal as a BigDecimal, with no child expressions.
 */
package com.valrenia.npl.lang

import java.math.BigDecimal

data class NumberLiteralExpr(override val value: BigDecimal) : ValueExpr() {
    override fun children() = listOf<Expr>()
}
