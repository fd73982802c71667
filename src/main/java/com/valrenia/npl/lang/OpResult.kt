/*
 * Result node wrapping one value op, which is its only child.
 */
package com.valrenia.npl.lang

data class OpResult(val value: Op) : Op() {
    override fun children(): List<Op> = listOf(value)
}
