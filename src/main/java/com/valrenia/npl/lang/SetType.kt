/*
 * Set collection type whose type ref wraps its single argument through TypeRef.setValue.
 */
package com.valrenia.npl.lang

internal class SetType(typeArgument: TypeInstanceRef) : CollectionType("Set", typeArgument) {
    override fun metaTypeRef(): MetaTypeRef = TypeRef.set

    override fun typeInstanceRef(usageSite: SourceInfo?): TypeInstanceRef = TypeRef.setValue(argument())

    /**
     * Only a SetValue whose elements all match the argument passes, so an empty SetValue always
     * passes.
     */
    override fun acceptsValue(
        input: Value,
        typeMatchMode: TypeMatchMode,
    ): Boolean = input is SetValue && input.value.all { element -> argument().acceptsValue(element, typeMatchMode) }
}
