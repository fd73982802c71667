/*
 * Open compound type made from a list of member types, with no type parameters by default.
 */
package com.valrenia.dpl.lang

open class UnionType(
    name: String,
    types: List<TypeOrTypeRef>,
    typeParams: List<TypeOrTypeRef> = emptyList()
) : CompoundType(name, types, typeParams)
