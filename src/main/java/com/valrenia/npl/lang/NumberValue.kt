/*
 * Number value backed by BigDecimal. Every arithmetic method returns a new NumberValue rounded to
 * NumberType.mathContext, and equality ignores scale.
 */
package com.valrenia.npl.lang

import java.math.BigDecimal

class NumberValue(override val value: BigDecimal) : ScalarValue<BigDecimal>() {
    override val type: TypeInstanceRef = TypeRef.numberValue

    constructor(value: Int) : this(value.toBigDecimal())

    constructor(value: Long) : this(value.toBigDecimal())

    /**
     * Parses decimal text; a malformed string throws NumberFormatException.
     */
    constructor(value: String) : this(value.toBigDecimal())

    /**
     * Rounds to 16 significant digits, so 1/3 gives 0.3333333333333333; a zero divisor makes
     * BigDecimal throw ArithmeticException.
     */
    fun divide(another: NumberValue): NumberValue = NumberValue(value.divide(another.value, NumberType.mathContext))

    /**
     * The result keeps the dividend's sign, so -7 remainder 2 gives -1; a zero divisor throws
     * ArithmeticException.
     */
    fun remainder(another: NumberValue): NumberValue =
        NumberValue(value.remainder(another.value, NumberType.mathContext))

    fun multiply(other: NumberValue): NumberValue = NumberValue(value.multiply(other.value, NumberType.mathContext))

    fun subtract(other: NumberValue): NumberValue = NumberValue(value.subtract(other.value, NumberType.mathContext))

    /**
     * Addition also rounds: 1E+16 plus 1 needs 17 digits, so the result comes back as
     * 1.000000000000000E+16 and the added 1 is lost.
     */
    fun add(other: NumberValue): NumberValue = NumberValue(value.add(other.value, NumberType.mathContext))

    fun negate(): NumberValue = NumberValue(value.negate(NumberType.mathContext))

    /**
     * Compares by value rather than scale, so 1.0 equals 1.00, where BigDecimal.equals would treat
     * them as different.
     */
    override fun equals(other: Any?): Boolean = other is NumberValue && value.compareTo(other.value) == 0

    // Ensure hashCode() of numbers with different precisions is the same as long as they are equal.
    override fun hashCode() = value.stripTrailingZeros().hashCode()
}
