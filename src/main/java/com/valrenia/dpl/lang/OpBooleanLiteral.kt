/*
 * A Boolean literal op: it converts its value to a BooleanValue and is its own storage copy.
 */
package com.valrenia.dpl.lang

data class OpBooleanLiteral(override val value: Boolean) : OpLiteral<Boolean, BooleanValue>() {
    override fun storageCopy() = this

    override fun toValue() = BooleanValue(value)
}
