/*
 * Describes the legacy single-argument Option type, which maps to the legacy option meta and value
 * refs; its acceptsValue returns false for every value.
 */
package com.valrenia.npl.lang

class LegacyOptionType(typeArgument: TypeInstanceRef) : Type("Option", listOf(typeArgument)), SingleParameterizedType {
    override fun typeInstanceRef(usageSite: SourceInfo?) = TypeRef.legacyOptionValue(argument())
    override fun canBeGeneric() = true
    override fun acceptsValue(input: Value, typeMatchMode: TypeMatchMode) = false
    override fun argument() = typeArguments.single()
    override fun metaTypeRef() = TypeRef.legacyOption
}
