/*
 * Holds the string names of the nine binary operators, arithmetic and comparison, as compile-time
 * constants.
 */
package com.valrenia.dpl.lang

object BinaryOperator {

    const val PLUS = "plus"

    const val MULT = "multiplyBy"

    const val MINUS = "minus"

    const val DIVIDE = "divideBy"

    const val REMAINDER = "remainder"

    const val LT = "lessThan"

    const val GT = "greaterThan"

    const val LTE = "lessThanOrEqual"

    const val GTE = "greaterThanOrEqual"

    /**
     * Lists all nine names in one list; a name added above is absent here unless it is added to
     * this list too.
     */
    val all =
        listOf(
            PLUS,
            MINUS,
            MULT,
            DIVIDE,
            REMAINDER,
            LT,
            GT,
            LTE,
            GTE,
        )
}
