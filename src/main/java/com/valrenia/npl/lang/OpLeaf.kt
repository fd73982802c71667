/*
 * A base for operations without operands, where children default to an empty list.
 */
package com.valrenia.npl.lang

public sealed class OpLeaf : Op() {
    override fun children(): List<Op> = emptyList()
}
