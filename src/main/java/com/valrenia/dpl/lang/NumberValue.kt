/*
 * Scalar number backed by BigDecimal; its arithmetic rounds to NumberType's 16-digit context, and
 * its equality compares numeric value rather than scale.
 */
package com.valrenia.dpl.lang

import java.math.BigDecimal

class NumberValue(override val value: BigDecimal) : ScalarValue<BigDecimal>() {
    constructor(value: Int) : this(value.toBigDecimal())
    constructor(value: Long) : this(value.toBigDecimal())
    constructor(value: String) : this(value.toBigDecimal())

    override val type = NumberType

    /**
     * With the context, a non-terminating quotient such as 1/3 rounds to 0.3333333333333333
     * instead of throwing; a zero divisor still throws ArithmeticException.
     */
    fun divide(another: NumberValue) = NumberValue(value.divide(another.value, NumberType.mathContext))
    fun remainder(another: NumberValue) = NumberValue(value.remainder(another.value, NumberType.mathContext))
    fun multiply(other: NumberValue) = NumberValue(value.multiply(other.value, NumberType.mathContext))
    fun subtract(other: NumberValue): NumberValue = NumberValue(value.subtract(other.value, NumberType.mathContext))
    fun add(other: NumberValue): NumberValue = NumberValue(value.add(other.value, NumberType.mathContext))
    fun negate(): NumberValue = NumberValue(value.negate(NumberType.mathContext))

    /**
     * compareTo ignores scale, so 2.0 equals 2.00; hashCode strips trailing zeros so that both of
     * those hash like 2.
     */
    override fun equals(other: Any?) = other is NumberValue && value.compareTo(other.value) == 0
    override fun hashCode() = value.stripTrailingZeros().hashCode()
    override fun storageCopy(): NumberValue = this
}
