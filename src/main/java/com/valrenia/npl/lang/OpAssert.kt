/*
 * Pairs a required operand with its snippet text; children() reports only the operand.
 */
package com.valrenia.npl.lang

data class OpAssert(val require: Op, val snippet: String) : Op() {
    override fun children() = listOf(require)
}
