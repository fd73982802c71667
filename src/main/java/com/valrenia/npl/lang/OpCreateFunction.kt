/*
 * Wraps one proto operand, returned as the sole element of children().
 */
package com.valrenia.npl.lang

data class OpCreateFunction(val proto: Op) : Op() {
    override fun children() = listOf(proto)
}
