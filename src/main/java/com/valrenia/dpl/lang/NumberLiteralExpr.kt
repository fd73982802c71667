/*
 * A numeric literal held as a BigDecimal, so decimal digits stay exact; it has no children.
 */
package com.valrenia.dpl.lang

import java.math.BigDecimal

data class NumberLiteralExpr(override val value: BigDecimal) : ValueExpr() {
    override fun children(): List<Expr> = listOf()
}
