/*
 * Wraps a single body operand, which children() returns as its only element.
 */
package com.valrenia.npl.lang

data class OpBlock(val body: Op) : Op() {
    override fun children() = listOf(body)
}
