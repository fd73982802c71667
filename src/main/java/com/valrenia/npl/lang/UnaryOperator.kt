/*
 * Names the unary operators; all holds each of them.
 */
package com.valrenia.npl.lang

object UnaryOperator {
    const val NEGATIVE = "negative"
    const val NOT = "not"

    val all = listOf(
        NEGATIVE,
        NOT
    )
}
