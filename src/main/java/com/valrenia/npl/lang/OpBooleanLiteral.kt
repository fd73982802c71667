/*
 * Literal holding a Boolean; toValue() wraps that same Boolean in a new BooleanValue.
 */
package com.valrenia.npl.lang

data class OpBooleanLiteral(override val value: Boolean) : OpLiteral<Boolean, BooleanValue>() {
    override fun toValue() = BooleanValue(value)
}
