/*
 * Reads a constant through the proto operation, which is its only child.
 */
package com.valrenia.npl.lang

public data class OpGetConst(val proto: Op) : Op() {
    override fun children(): List<Op> = listOf(proto)
}
