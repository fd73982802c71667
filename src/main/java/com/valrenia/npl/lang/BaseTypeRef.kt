/*
 * Sealed base for named type references that resolve lazily to a Type and pass acceptance checks
 * on to it, except that ProtoRef operands are compared by typeId without resolving.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.naming.TypeIdUtils

sealed class BaseTypeRef(
    override val name: String,
) : TypeRef {
    /**
     * The id is built from the name alone with an empty type-argument list.
     */
    override val typeId: String by lazy {
        TypeIdUtils.buildTypeId(name, listOf())
    }

    private val visitedResolvedRefs = mutableSetOf<TypeRef>()
    override val resolved: Type by lazy {
        // If resolve() reads resolved again before it finishes, this ref is already in the set, so
        // a type inference error is thrown instead of recursing without end.
        if (visitedResolvedRefs.add(this)) {
            resolve()
        } else {
            throw createTypeInferenceErrorException((this as? AutoTypeRef)?.parameters)
        }
    }

    override fun accepts(input: TypeRef): Boolean {
        return if (this is ProtoRef || input is ProtoRef) {
            input.typeId == typeId
        } else {
            resolved.accepts(input.resolved)
        }
    }

    override fun accepts(
        operator: BuiltinOperator,
        other: TypeRef,
    ): Boolean {
        return resolved.acceptsOperator(operator, other.resolved)
    }

    override fun acceptsValue(
        input: Value,
        typeMatchMode: TypeMatchMode,
    ): Boolean =
        if (this is ProtoRef) {
            this.typeId == input.type.typeId
        } else {
            resolved.acceptsValue(input, typeMatchMode)
        }

    protected abstract fun resolve(): Type
}
