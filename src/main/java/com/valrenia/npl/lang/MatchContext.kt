/*
 * Scope context shared by a match's branches, tracking matched cases and whether an else branch
 * was seen.
 */
package com.valrenia.npl.lang

sealed class MatchContext<T> : ScopeContext() {
    var hasElse = false

    abstract fun missingCases(): Collection<String>

    abstract fun isExhaustive(): Boolean

    abstract fun setMatched(t: T)

    abstract fun setAllMatched()

    abstract fun isValid(t: T): Boolean

    abstract fun isAlreadyMatched(t: T): Boolean
}
