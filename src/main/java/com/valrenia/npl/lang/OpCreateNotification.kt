/*
 * Holds one proto operand, which children() exposes as a one-element list.
 */
package com.valrenia.npl.lang

data class OpCreateNotification(val proto: Op) : Op() {
    override fun children() = listOf(proto)
}
