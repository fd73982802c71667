/*
 * Describes a function signature as a Type, with type parameters, named parameters, a result that
 * defaults to UnknownType, a method flag and annotations. Type-parameter acceptance only compares
 * counts, and accepts resolves both sides' parameter and result types before comparing them.
 */
package com.valrenia.dpl.lang

class FunctionType(
    name: String,
    val typeParameters: List<TypeOrTypeRef>,
    val parameters: List<Pair<String, TypeOrTypeRef>>,
    val result: TypeOrTypeRef = UnknownType,
    val method: Boolean,
    val annotations: List<Annotation> = emptyList()
) : Type(name),
    AcceptsArguments,
    AcceptsTypeParameters {
    override fun acceptsTypeParameters(typeParameters: List<Type>) =
        this.typeParameters.size == typeParameters.size

    override fun getArguments() = parameters

    /**
     * Parameters go to the two-list accepts overload, and this result must accept the input's
     * result; a ProtoRef input is accepted even when not a FunctionType, otherwise false.
     */
    override fun accepts(input: Type): Boolean {
        if (input is FunctionType) {
            val inputParameters = input.parameters.map { (_, p) -> p.resolve() }
            val thisParameters = parameters.map { (_, p) -> p.resolve() }
            if (accepts(inputParameters, thisParameters) &&
                result.resolve().accepts(input.result.resolve())
            ) {
                return true
            }
        }
        return (input is ProtoRef)
    }

    constructor(
        name: String,
        parameters: List<Pair<String, TypeOrTypeRef>>,
        result: TypeOrTypeRef,
        isMethod: Boolean,
        annotations: List<Annotation> = emptyList()
    ) : this(name, emptyList(), parameters, result, isMethod, annotations)

    /**
     * Builds an anonymous type whose parameter names are their indices, so [A, B] becomes ("0" to
     * A, "1" to B).
     */
    constructor(
        parameters: List<TypeOrTypeRef>,
        result: TypeOrTypeRef,
        isMethod: Boolean
    ) : this(
        ANONYMOUS,
        parameters.mapIndexed { i, t -> i.toString() to t },
        result,
        isMethod
    )

    companion object {
        const val ANONYMOUS = "<anon>"
    }
}
