/*
 * Sequence of operands, empty by default, which children() returns directly in order.
 */
package com.valrenia.npl.lang

data class OpChunk(val body: List<Op> = emptyList()) : Op() {
    override fun children() = body
}
