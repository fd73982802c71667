/*
 * Collection types carry exactly one type argument, returned by argument(), and may be generic.
 */
package com.valrenia.npl.lang

sealed class CollectionType(name: String, typeArgument: TypeInstanceRef) : Type(name, listOf(typeArgument)), SingleParameterizedType {

    override fun canBeGeneric(): Boolean = true

    override fun argument(): TypeInstanceRef = typeArguments.single() as TypeInstanceRef
}
