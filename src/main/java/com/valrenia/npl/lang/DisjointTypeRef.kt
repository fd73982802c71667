/*
 * A reference to a union of types that resolves to a DisjointType. simplify normalises it by
 * flattening compound members and then collapsing the union where it can.
 */
package com.valrenia.npl.lang

data class DisjointTypeRef(val types: List<TypeInstanceRef>) : BaseTypeRef("Disjoint"), TypeInstanceRef {
    override fun toDisplayString(): String {
        return this.resolved.toDisplayString()
    }

    override fun resolve(): Type = DisjointType(this.types)

    override fun canBeGeneric(): Boolean =
        types.any { it.canBeGeneric() }

    /**
     * An UnacceptableTypeRef member is returned at once. Otherwise compound members are flattened
     * one level, so [A, (B | C)] becomes [A, B, C], and a single remaining entry is returned by
     * itself.
     */
    fun simplify(): TypeInstanceRef =
        types.firstOrNull { it is UnacceptableTypeRef }
            ?: types.flatMap { t -> generateList(t) }.let { list ->
                if (list.size == 1) list.first() else handleLargerList(list)
            }

    private fun generateList(typeRef: TypeInstanceRef) =
        when (typeRef) {
            is AutoTypeRef -> listOf(typeRef)
            else -> (typeRef.resolved as? CompoundType)?.types ?: listOf(typeRef)
        }

    private fun handleLargerList(list: List<TypeInstanceRef>): TypeInstanceRef {
        // When auto and concrete members are mixed, each auto member is inferred as the first
        // concrete member, and only that member is returned.
        if (list.any { it is AutoTypeRef } && list.any { it !is AutoTypeRef }) {
            val autoTypes = list.filterIsInstance<AutoTypeRef>()
            val nonAuto = list.first { it !is AutoTypeRef }

            autoTypes.forEach { it.inferType(nonAuto) }
            return nonAuto
        } else if (list.all { it is AutoTypeRef }) {
            return list.first()
        }

        // Duplicates are removed by comparing resolved types, so two refs to the same type count
        // once.
        return list.distinctBy { it.resolved }.let { distinct ->
            if (distinct.size == 1) {
                distinct.first()
            } else {
                DisjointTypeRef(distinct)
            }
        }
    }
}
