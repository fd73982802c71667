/*
 * Three-operand op whose children() lists condition, consequent and alternate in that order.
 */
package com.valrenia.npl.lang

data class OpCond(val condition: Op, val consequent: Op, val alternate: Op) : Op() {
    override fun children() = listOf(condition, consequent, alternate)
}
