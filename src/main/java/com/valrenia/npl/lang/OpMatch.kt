/*
 * Match node whose children are the matched expression first, followed by every case in list
 * order.
 */
package com.valrenia.npl.lang

data class OpMatch(val matchExpr: Op, val cases: List<Op>) : Op() {
    override fun children(): List<Op> = listOf(matchExpr) + cases
}
