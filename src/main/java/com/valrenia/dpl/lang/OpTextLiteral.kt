/*
 * A string literal that yields a TextValue; storageCopy returns the same instance.
 */
package com.valrenia.dpl.lang

data class OpTextLiteral(override val value: String) : OpLiteral<String, TextValue>() {
    override fun toValue(): TextValue = TextValue(value)

    override fun storageCopy(): OpTextLiteral = this
}
