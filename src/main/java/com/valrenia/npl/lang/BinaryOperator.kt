/*
 * String names of the binary operators; all lists the nine of them, arithmetic first and then
 * comparisons.
 */
package com.valrenia.npl.lang

object BinaryOperator {
    const val PLUS: String = "plus"
    const val MULT: String = "multiplyBy"
    const val MINUS: String = "minus"
    const val DIVIDE: String = "divideBy"
    const val REMAINDER: String = "remainder"
    const val LT: String = "lessThan"
    const val GT: String = "greaterThan"
    const val LTE: String = "lessThanOrEqual"
    const val GTE: String = "greaterThanOrEqual"

    val all: List<String> = listOf(PLUS, MINUS, MULT, DIVIDE, REMAINDER, LT, GT, LTE, GTE)
}
