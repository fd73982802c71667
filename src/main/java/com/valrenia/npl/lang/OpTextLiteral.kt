/*
 * Text literal node whose toValue wraps its string in a TextValue.
 */
package com.valrenia.npl.lang

data class OpTextLiteral(
    override val value: String
) : OpLiteral<String, TextValue>() {
    override fun toValue() = TextValue(this.value)
}
