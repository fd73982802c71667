/*
 * Represents a literal expression holding a zoned date-time value, with no child expressions.
 */
package com.valrenia.npl.lang

import java.time.ZonedDateTime

data class TimeLiteralExpr(
    override val value: ZonedDateTime,
) : ValueExpr() {
    override fun children(): List<@JvmWildcard Expr> = listOf()
}
