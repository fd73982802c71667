/*
 * Repeat node whose children are the preamble, the condition and the body, in that order.
 */
package com.valrenia.npl.lang

data class OpRepeat(val preamble: Op, val condition: Op, val body: Op) : Op() {
    override fun children(): List<Op> = listOf(preamble, condition, body)
}
