/*
 * Holds a match expression and its case operations, all listed as children and deep-copied for
 * storage.
 */
package com.valrenia.dpl.lang

public data class OpMatch(val matchExpr: Op, val cases: List<Op>) : Op() {
    override fun children(): List<Op> {
        return listOf(matchExpr) + cases
    }

    override fun storageCopy(): OpMatch = let {
        copy(matchExpr = matchExpr.storageCopy(), cases = cases.map { it.storageCopy() })
    }
}
