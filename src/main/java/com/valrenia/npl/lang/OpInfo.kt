/*
 * Pairs an operation with a Location, and the wrapped op is its only child.
 */
package com.valrenia.npl.lang

public data class OpInfo(val location: Location, val op: Op) : Op() {
    override fun children(): List<Op> = listOf(op)
}
