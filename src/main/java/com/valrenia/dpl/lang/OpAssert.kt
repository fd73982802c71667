/*
 * Holds a guard op with its snippet text; storage copies copy the guard recursively.
 */
package com.valrenia.dpl.lang

data class OpAssert(val guard: Op, val snippet: String) : Op() {
    override fun children(): List<Op> = listOf(guard)

    override fun storageCopy() = OpAssert(guard.storageCopy(), snippet)
}
