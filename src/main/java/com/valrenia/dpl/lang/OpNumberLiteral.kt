/*
 * Numeric literal holding a BigDecimal, which toValue turns into a NumberValue.
 */
package com.valrenia.dpl.lang

import java.math.BigDecimal

public data class OpNumberLiteral(override val value: BigDecimal) : OpLiteral<BigDecimal, NumberValue>() {
    override fun storageCopy(): OpNumberLiteral = this

    override fun toValue(): NumberValue = NumberValue(value)

    /**
     * Int and Long both give scale 0, so OpNumberLiteral(5) equals OpNumberLiteral(5L) but not a
     * literal made from BigDecimal 5.0.
     */
    public constructor(value: Int) : this(BigDecimal.valueOf(value.toLong()))

    public constructor(value: Long) : this(BigDecimal.valueOf(value))
}
