/*
 * Disjoint type whose simplify call pulls the member lists of nested compound types into one flat
 * list and drops duplicates.
 */
package com.valrenia.dpl.lang

class DisjointType(types: List<TypeOrTypeRef>) : CompoundType("DisjointType", types) {
    fun simplify(): Type {
        val sorted =
            types
                .flatMap { if (it is CompoundType) it.types else listOf(it) }
                .distinct()
        // A single remaining type is returned resolved, so simplifying a disjoint of A and A gives
        // A.
        return when {
            sorted.size == 1 -> sorted.first().resolve()
            else -> DisjointType(sorted)
        }
    }
}
