/*
 * Checks whether a match over a compound type is exhaustive by shrinking unmatchedType: each
 * matched case subtracts its resolved type, and the match is exhaustive once nothing remains.
 */
package com.valrenia.dpl.lang

internal class TypeMatchContext(val name: String?, val originalType: CompoundType) :
    MatchContext<TypeOrTypeRef>() {
    var unmatchedType = originalType
        private set

    override fun isExhaustive(): Boolean {
        return unmatchedType.isEmpty()
    }

    override fun missingCases(): List<String> {
        return unmatchedType.types.map { "is ${it.typeId}" }
    }

    override fun setMatched(t: TypeOrTypeRef) {
        unmatchedType = unmatchedType.subtract(t.resolve())
    }

    override fun setAllMatched() {
        unmatchedType = DisjointType(emptyList())
    }

    /**
     * Validity is checked against originalType, so a case that was already matched still counts as
     * valid.
     */
    override fun isValid(t: TypeOrTypeRef): Boolean {
        return originalType.accepts(t)
    }

    /**
     * A case counts as already matched once the remaining type no longer accepts it, even if it
     * was removed by a broader earlier case.
     */
    override fun isAlreadyMatched(t: TypeOrTypeRef): Boolean {
        return !unmatchedType.accepts(t)
    }
}
