/*
 * Maps type parameters to type references and rewrites type references and types by replacing each
 * bound parameter with its argument. References go through a private recursive method that carries
 * a visited list to cut cycles through generic and auto references. References whose contents are
 * not yet known are wrapped in TypeSubstitutionRef together with this substitutor. Types are
 * rebuilt with their members, elements, parameters or arguments substituted.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.lang.runtime.TypeSubstitutionErrorException

@Suppress("TooManyFunctions")
class GenericSubstitutor(val genericsMatch: Map<TypeParameter, TypeInstanceRef>) {
    /**
     * Public entry points start the recursion with an empty visited list.
     */
    fun substituteTypeRef(typeRef: TypeInstanceRef) = substituteTypeRef(typeRef, emptyList())

    fun substituteType(type: Type) = substituteType(type, emptyList())

    /**
     * Yields one argument per parameter, in order; a parameter absent from the map gets whatever
     * handleMissing returns.
     */
    fun getInferredTypeArguments(
        typeParameters: List<TypeParameter>,
        handleMissing: (TypeParameter) -> TypeInstanceRef,
    ) = typeParameters.map { genericsMatch[it] ?: handleMissing(it) }

    /**
     * Pairs are joined by commas with no spaces, e.g. "T = ref1,U = ref2".
     */
    override fun toString(): String =
        genericsMatch.map { (ty, ref) -> "${ty.templateName} = $ref" }.joinToString(",")

    /**
     * Each recursive call passes a new list (visited + typeRef), so visited holds only the current
     * path and sibling branches do not see each other's entries.
     */
    private fun substituteTypeRef(typeRef: TypeInstanceRef, visited: List<TypeInstanceRef>): TypeInstanceRef =
        when {
            // Example cycle: with T mapped to U and U mapped to T, substituting T visits T, then
            // U, then T again. T is not an AutoTypeRef, so the lookup by its name returns the ref
            // for U without recursing.
            typeRef in visited ->
                if (typeRef is AutoTypeRef) {
                    // A revisited AutoTypeRef is returned unchanged, which ends the loop.
                    typeRef

                //  Falls back to looking up the type parameter by name.
                } else {
                    // If no AutoTypeRef is on the path and the name lookup finds nothing,
                    // TypeSubstitutionErrorException is thrown.
                    visited.filterIsInstance<AutoTypeRef>().firstOrNull()
                        ?: genericsMatch.get(TypeParameter(typeRef.name)) ?: throw TypeSubstitutionErrorException(typeRef.name)
                }

            // An unmapped GenericTypeRef is kept as is. A mapped one is substituted again, so
            // chained bindings resolve further. UnacceptableTypeRef and UnknownTypeRef reaching
            // the inner branch throw IllegalStateException.
            genericsMatch.isEmpty() || !typeRef.canBeGeneric() -> typeRef

            else ->
                when (typeRef) {
                    is GenericTypeRef -> genericsMatch[typeRef.typeParameter]?.let { substituteTypeRef(it, visited + typeRef) }
                        ?: typeRef

                    is ProtoRef, AnyTypeRef -> typeRef

                    is DirectTypeInstanceRef -> TypeSubstitutionRef(typeRef, this@GenericSubstitutor)

                    // We don't yet know, if the referenced class contains `GenericTypeRef`s.
                    // So a substitution reference needs to be created to lazily perform the required substitution
                    // once the referenced type is resolved.
                    is TypeSubstitutionRef -> TypeSubstitutionRef(typeRef, this@GenericSubstitutor)

                    is DisjointTypeRef -> TypeSubstitutionRef(typeRef, this@GenericSubstitutor)

                    is UnacceptableTypeRef, UnknownTypeRef ->
                        throw IllegalStateException(
                            "Type reference cannot be generic: ${typeRef::class.simpleName}",
                        )

                    is FunctionalTypeRef ->
                        FunctionalTypeRef(
                            parameters = typeRef.parameters.map { substituteTypeRef(it, visited + typeRef) },
                            returnType = substituteTypeRef(typeRef.returnType, visited + typeRef),
                            receiver = typeRef.receiver?.let { substituteTypeRef(it, visited + typeRef) },
                        )

                    is AutoTypeRef -> substituteTypeRef(typeRef.actualRef, visited + typeRef)
                }
        }

    // We shouldn't encounter cycles in the types we are substituting because there will be no cycles in a given type.
    @Suppress("LongMethod")
    private fun substituteType(type: Type, visited: List<Type>): Type {
        // Only MetaType nesting adds to visited, so this catches a type that wraps itself.
        if (type in visited) {
            throw TypeSubstitutionErrorException(type.name)
        }
        // GenericType becomes the resolved type of its bound argument, or stays itself when
        // unbound.
        return when (type) {
            is MetaType -> MetaType(substituteType(type.type, visited + type))
            is GenericType -> genericsMatch[type.typeParameter]?.resolved ?: type
            else -> {
                // These calls use the public entry, so cycle tracking for references starts afresh
                // for each argument.
                val typeArguments = type.typeArguments.map { substituteTypeRef(it) }
                // single() throws unless exactly one argument exists, and MapType needs at least
                // two. StructType and UnionType get a TypeId parsed from the old name.
                when (type) {
                    is StructType ->
                        StructType(
                            typeId = TypeId.parse(type.name),
                            members = type.members.map { FieldMember(it.name, substituteTypeRef(it.type), it.public) },
                            typeParameters = emptyList(),
                            typeArguments = typeArguments,
                        )

                    // Template parameters are erased after substitution.
                    is UnionType ->
                        UnionType(
                            typeId = TypeId.parse(type.name),
                            types = type.types.map { substituteTypeRef(it) },
                            typeParameters = emptyList(),
                            typeArguments = typeArguments,
                        )

                    is FunctionType ->
                        FunctionType(
                            name = type.name,
                            parameters =
                                type.parameters.map {
                                    // Only the parameter type is substituted; the name and
                                    // optional flag are copied.
                                    Parameter(it.name, substituteTypeRef(it.type), it.optional)
                                },
                            result = substituteTypeRef(type.result),
                            receiver = type.receiver?.let { substituteTypeRef(it) },
                            isVararg = type.isVararg,
                        )

                    is LegacyOptionType -> LegacyOptionType(typeArguments.single())
                    is ListType -> ListType(typeArguments.single())
                    is SetType -> SetType(typeArguments.single())
                    is CollectionDataType -> CollectionDataType(typeArguments.single())
                    is MapType -> MapType(typeArguments[0], typeArguments[1])
                    is SymbolType -> SymbolType(typeArguments.single())

                    else -> type
                }
            }
        }
    }

    companion object {
        /**
         * Pairs by position: zip drops the excess of the longer list, e.g. [T, U] with [X] binds
         * only T, and toMap keeps the last binding for a repeated parameter.
         */
        fun from(
            typeParameters: List<TypeParameter>,
            typeArguments: List<TypeInstanceRef>,
        ) = GenericSubstitutor(typeParameters.zip(typeArguments).toMap())
    }
}
