package com.valrenia.npl.lang

/**
 * Represents type information for functions. Some functions can have no result type, and in that case the result is
 * an unknown type.
 *
 * Examples:
 * - `Number.(Number) -> Number`
 * - `() -> Boolean`
 * - `(Number, Number?) -> Unit`
 */
class FunctionType(
    name: String,

    override val typeParameters: List<TypeParameter>,

    /**
     * Value parameters of the function
     */
    override val parameters: List<Parameter>,

    /**
     * Result value and return type of the function, unknown if void
     */
    val result: TypeInstanceRef = UnknownTypeRef,
    /** Receiver or "this" of the function. See examples in [FunctionType] */
    override val receiver: TypeInstanceRef? = null,
    val annotations: List<Annotation> = emptyList(),
    override val isVararg: Boolean = false,
) : Type(name), AcceptsParameters, AcceptsTypeParameters {
    constructor(
        parameters: List<TypeInstanceRef>, result: TypeInstanceRef, receiver: TypeInstanceRef? = null,
    ) : this(ANONYMOUS, parameters.mapIndexed { i, it -> Parameter(i.toString(), it) }, result, receiver)

    constructor(
        name: String, parameters: List<Parameter>, result: TypeInstanceRef,
        receiver: TypeInstanceRef? = null, isVararg: Boolean = false, annotations: List<Annotation> = emptyList(),
    ) : this(name, emptyList(), parameters, result, receiver, annotations, isVararg)

    /** Determines whether the function is marked as producing side effects */
    var producesSideEffects: () -> Boolean = { false }

    override fun accepts(input: Type): Boolean {
        if (input is FunctionType) {
            val inputParameterTypes = input.parameters.map { it.type.resolved }
            val selfParameterTypes = this.parameters.map { it.type.resolved }

            if (this.accepts(inputParameterTypes, selfParameterTypes) && (this.result.resolved.accepts(input.result.resolved))) {
                return true
            }
        }

        return false
    }

    override fun acceptsValue(input: Value, typeMatchMode: TypeMatchMode): Boolean = input is FunctionValue

    override fun toDisplayString(): String {
        return "${parameters.map { it.type }.joinToString(separator = ", ", prefix = "(", postfix = ")", transform = { it.toDisplayString() })} -> ${result.toDisplayString()}"
    }

    override fun metaTypeRef(): MetaTypeRef {
        return if (name == ANONYMOUS) {
            FunctionalTypeRef(parameters.map { it.type }, result, receiver)
        } else {
            TypeRef.metaTypeRefOf(name, this, typeParameters, typeArguments)
        }
    }

    override fun typeInstanceRef(usageSite: SourceInfo?): TypeInstanceRef {
        return metaTypeRef().instance(usageSite)
    }

    private fun accepts(inputParameterTypes: List<Type>, selfParameterTypes: List<Type>): Boolean =
        if (inputParameterTypes.size != selfParameterTypes.size) {
            false
        } else {
            // parameters are contravariant: each input parameter must accept the corresponding own parameter
            inputParameterTypes.zip(selfParameterTypes).all { (inputParameter, selfParameter) ->
                inputParameter.accepts(selfParameter)
            }
        }

    override fun canBeGeneric(): Boolean = true

    // is not a named function Type
    val isClosure: Boolean get() = this.name == ANONYMOUS || this.name.contains("<lambda-")

    companion object {
        private const val ANONYMOUS = "<anon>"
    }
}
