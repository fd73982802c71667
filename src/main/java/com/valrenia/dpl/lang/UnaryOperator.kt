/*
 * String names of the two unary operators, also gathered in all.
 */
package com.valrenia.dpl.lang

object UnaryOperator {
    const val NEGATIVE = "negative"
    const val NOT = "not"

    val all = listOf(NEGATIVE, NOT)
}
