/*
 * Describes the List collection type and checks values element by element against its single type
 * argument.
 */
package com.valrenia.npl.lang

class ListType(typeArgument: TypeInstanceRef) : CollectionType("List", typeArgument) {
    override fun metaTypeRef() = TypeRef.list
    override fun typeInstanceRef(usageSite: SourceInfo?) = TypeRef.listValue(argument())
    /**
     * An empty list is accepted for any argument, since all() is true on no elements.
     */
    override fun acceptsValue(input: Value, typeMatchMode: TypeMatchMode) =
        input is ListValue && input.value.all { argument().acceptsValue(it, typeMatchMode) }

}
