/*
 * Refers to a type parameter by name; resolving it builds a new GenericType each time.
 */
package com.valrenia.npl.lang

class GenericTypeRef(
    val typeParameter: TypeParameter,
) : BaseTypeRef(typeParameter.name),
    TypeInstanceRef {
    override fun toDisplayString(): String = name

    override fun resolve(): Type = GenericType(typeParameter)

    override fun canBeGeneric() = true
}
