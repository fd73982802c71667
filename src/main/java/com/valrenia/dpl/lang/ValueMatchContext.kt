/*
 * Checks whether a match over an enumerable type's values is exhaustive by recording matched value
 * strings in a set; it is exhaustive once every value from type.values() is recorded.
 */
package com.valrenia.dpl.lang

internal class ValueMatchContext(
    val type: ValueEnumerableType,
) : MatchContext<String>() {
    private val cases = type.values()
    private val matched = mutableSetOf<String>()

    override fun isExhaustive(): Boolean {
        return matched.containsAll(cases)
    }

    override fun missingCases(): Set<String> {
        return cases.toSet() - matched
    }

    override fun setMatched(t: String) {
        matched.add(t)
    }

    override fun setAllMatched() {
        matched.addAll(cases)
    }

    /**
     * Validity depends only on membership in the type's values, not on what has been matched.
     */
    override fun isValid(t: String): Boolean = cases.contains(t)

    override fun isAlreadyMatched(t: String): Boolean = matched.contains(t)
}
