/*
 * Types built from member types, flattened by recursively expanding nested compound members into a
 * deduplicated list of leaf types that keeps first-seen order. Checks against types, refs and
 * values succeed when any flattened member accepts the input, and subtract builds a disjoint type
 * from the members that remain.
 */
package com.valrenia.npl.lang

sealed class CompoundType(name: String, val types: List<TypeInstanceRef>, typeArguments: List<TypeInstanceRef> = emptyList()) : Type(name, typeArguments) {

    val flattened by lazy { flattenTypes() }

    /**
     * Compound members whose typeId is in ignoredTypeIds stay as leaves instead of being expanded.
     */
    fun flattenTypes(ignoredTypeIds: Collection<String> = emptySet()): List<TypeInstanceRef> =
        LinkedHashSet<TypeInstanceRef>().also { result ->
            val visited = LinkedHashSet<TypeInstanceRef>()
            types.forEach { st -> flattenType(visited, ignoredTypeIds, result, st) }
        }.toList()

    private fun flattenType(
        visited: MutableSet<TypeInstanceRef>,
        ignoredTypeIds: Collection<String>,
        result: MutableSet<TypeInstanceRef>,
        type: TypeInstanceRef,
    ) {
        // The visited set stops cycles and repeated members from being expanded twice.
        if (!visited.contains(type)) {
            visited.add(type)
            val actualType = type.resolved
            if (actualType is CompoundType && !ignoredTypeIds.contains(actualType.typeId)) {
                actualType.types.forEach { st -> flattenType(visited, ignoredTypeIds, result, st) }
            } else {
                result += type
            }
        }
    }

    override fun canBeGeneric() = true

    /**
     * This drops only exact matches among the flattened leaves.
     */
    fun subtract(type: TypeInstanceRef) = DisjointType(flattened.filter { it != type })

    fun isEmpty() = flattened.isEmpty()

    /**
     * A proto ref matches by typeId or through any function-typed member, and other refs are
     * resolved first.
     */
    override fun accepts(input: TypeRef): Boolean = when (input) {
        is ProtoRef -> flattened.any { it.resolved is FunctionType || it.resolved.typeId == input.typeId }
        else -> accepts(input.resolved)
    }

    override fun accepts(input: Type): Boolean {
        return super.accepts(input) || flattened.any { it.resolved.accepts(input) }
    }

    override fun acceptsValue(input: Value, typeMatchMode: TypeMatchMode) = flattened.any { it.acceptsValue(input, typeMatchMode) }
}
