/*
 * Describes the List type, which has one element parameter, and checks list values against that
 * parameter.
 */
package com.valrenia.dpl.lang

class ListType(
    param: TypeOrTypeRef,
) : Type("List", listOf(param)),
    CollectionType,
    SingleParameterizedType {
    override fun acceptsValue(input: Value): Boolean {
        if (input !is ListValue) return false
        // An empty list is accepted, because all() returns true when there are no elements.
        return input.value.all { typeParams[0].acceptsValue(it) }
    }

    override fun param(): Type = typeParams.single().resolve()
}
