/*
 * Number literal over a BigDecimal, where the Int and Long constructors both go through
 * BigDecimal.valueOf, so OpNumberLiteral(5) equals OpNumberLiteral(5L).
 */
package com.valrenia.npl.lang

import java.math.BigDecimal

data class OpNumberLiteral(override val value: BigDecimal) : OpLiteral<BigDecimal, NumberValue>() {
    constructor(value: Int) : this(BigDecimal.valueOf(value.toLong()))
    constructor(value: Long) : this(BigDecimal.valueOf(value))
    override fun toValue() = NumberValue(value)
}
