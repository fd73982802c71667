/*
 * Tracks which member types of a match subject remain uncovered as cases are added. Each matched
 * case removes its resolved members, and exhaustiveness and missing cases are read from what is
 * left.
 */
package com.valrenia.npl.lang

class TypeMatchContext(
    val name: String?,
    private val originalType: TypeRef,
) : MatchContext<TypeRef>() {
    /**
     * Holds the full subject type until setMatched or setAllMatched replaces it with a
     * DisjointTypeRef.
     */
    private var unmatchedType: TypeRef = originalType

    fun unmatchedSimplified(): TypeRef =
        unmatchedType.let { if (it is DisjointTypeRef) it.simplify() else it }

    /**
     * The subject must resolve to a CompoundType, or this cast throws.
     */
    override fun isExhaustive(): Boolean = ((unmatchedType.resolved as CompoundType).types).isEmpty()

    override fun missingCases(): List<String> = ((unmatchedType.resolved as CompoundType).types).map { "is ${it.typeId}" }

    override fun setMatched(t: TypeRef) {
        val types = (unmatchedType.resolved as CompoundType).flattened
        val resolved = t.resolved
        val subjects =
            if (resolved is CompoundType) {
                resolved.flattened.map { it.resolved }
            } else {
                listOf(resolved)
            }

        // Members are compared by resolved type, so with A, B, C unmatched, matching B or C leaves
        // [A].
        val list = types.filterNot { t -> subjects.contains(t.resolved) }
        unmatchedType = DisjointTypeRef(list)
    }

    override fun setAllMatched() {
        unmatchedType = DisjointTypeRef(emptyList())
    }

    override fun isValid(t: TypeRef): Boolean {
        val resolved = t.resolved
        return if (resolved is CompoundType) {
            // A compound case is valid when at least one member fits.
            resolved.flattened.any { isValid(it) }
        } else {
            originalType.accepts(t)
        }
    }

    override fun isAlreadyMatched(t: TypeRef): Boolean {
        val resolved = t.resolved
        return if (resolved is CompoundType) {
            // A compound case counts as matched only when every member does.
            resolved.flattened.all { isAlreadyMatched(it) }
        } else {
            !unmatchedType.accepts(t)
        }
    }
}
