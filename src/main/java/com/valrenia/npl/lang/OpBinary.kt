/*
 * Two-operand base whose children() lists rhs before lhs, while toString prints the subclass name
 * with lhs first.
 */
package com.valrenia.npl.lang

sealed class OpBinary(val lhs: Op, val rhs: Op) : Op() {
    override fun children(): List<Op> = listOf(rhs, lhs)
    override fun toString(): String {
        return "${this::class.simpleName}($lhs, $rhs)"
    }
}
