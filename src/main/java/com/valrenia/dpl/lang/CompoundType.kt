/*
 * Type made of member types; it accepts any input that any member accepts.
 */
package com.valrenia.dpl.lang

open class CompoundType(
    name: String,
    val types: List<TypeOrTypeRef>,
    typeParams: List<TypeOrTypeRef> = listOf(),
) : Type(name, typeParams) {
    /**
     * Resolves the members and drops those equal to the given type, so {A, B} minus A leaves {B}.
     */
    fun subtract(type: Type): DisjointType {
        return DisjointType(types.map { it.resolve() }.filter { it != type })
    }

    fun isEmpty(): Boolean {
        return types.isEmpty()
    }

    override fun accepts(input: Type): Boolean = super.accepts(input) || types.any { it.resolve().accepts(input) }
}
