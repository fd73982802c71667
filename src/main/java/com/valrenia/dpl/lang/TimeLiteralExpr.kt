/*
 * Leaf literal expression carrying a zoned date-time value and no child expressions.
 */
package com.valrenia.dpl.lang

import java.time.ZonedDateTime

data class TimeLiteralExpr(override val value: ZonedDateTime) : ValueExpr() {
    override fun children(): List<Expr> = emptyList()
}
