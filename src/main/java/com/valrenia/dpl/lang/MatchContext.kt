package com.valrenia.dpl.lang

/**
 * T is the kind of case value being matched, checked with isValid and isAlreadyMatched before
 * setMatched.
 */
sealed class MatchContext<T> : ScopeContext() {
    var hasElse: Boolean = false

    abstract fun missingCases(): Collection<String>

    /**
     * Returns `true` when exhaustiveness can be asserted by an operator.
     */
    abstract fun isExhaustive(): Boolean

    abstract fun setMatched(expr: T)

    /**
     * Marks every case matched at once, without naming each one.
     */
    abstract fun setAllMatched()

    abstract fun isValid(expr: T): Boolean

    abstract fun isAlreadyMatched(expr: T): Boolean
}
