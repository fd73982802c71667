/*
 * Bundles parameter, return and receiver references into one reference that acts as both meta and
 * instance, resolving to a FunctionType built once at construction.
 */
package com.valrenia.npl.lang

/** Functional type reference, similar to Kotlin's type `(type1, type2) -> type3` */
class FunctionalTypeRef(
    val parameters: List<TypeInstanceRef>,
    val returnType: TypeInstanceRef,
    val receiver: TypeInstanceRef?,
) : BaseTypeRef("Functional"), MetaTypeRef, TypeInstanceRef {
    override val actualType = FunctionType(parameters, returnType, receiver)

    /**
     * The usage site is ignored, so every instance shares this one reference.
     */
    override fun instance(usageSite: SourceInfo?): FunctionalTypeRef = this
    override fun toDisplayString(): String = resolved.toDisplayString()

    override fun resolve(): FunctionType = actualType

    override fun canBeGeneric(): Boolean = true
}
