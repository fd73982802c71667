/*
 * Sealed base for two-operand ops: it reports rhs then lhs as children and prints the subclass
 * name with both operands.
 */
package com.valrenia.dpl.lang

sealed class OpBinary(val lhs: Op, val rhs: Op) : Op() {
    override fun children() = listOf(rhs, lhs)

    override fun toString(): String {
        return "${this::class.simpleName}(${lhs}, ${rhs})"
    }
}
