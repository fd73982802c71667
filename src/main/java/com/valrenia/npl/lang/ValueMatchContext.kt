/*
 * Tracks which string values of an enumerable type a match has covered, so callers can test
 * exhaustiveness, list missing values, and reject unknown or repeated cases.
 */
package com.valrenia.npl.lang

class ValueMatchContext(val type: TypeRef) : MatchContext<String>() {
    /**
     * The type must resolve to a ValueEnumerableType, or this cast throws on construction.
     */
    private val cases = (type.resolved as ValueEnumerableType).values()
    private val matched = mutableSetOf<String>()

    override fun isExhaustive(): Boolean = matched.containsAll(cases)

    override fun missingCases(): Set<String> = cases - matched

    override fun setMatched(t: String) {
        matched.add(t)
    }

    override fun setAllMatched() {
        matched.addAll(cases)
    }

    override fun isValid(t: String) = cases.contains(t)

    override fun isAlreadyMatched(t: String) = matched.contains(t)
}
