/*
 * Computes each type declaration's Type and stores it in the meta type reference attached to its
 * identifier. containsType follows references and nested types to ask whether a TypeRef can reach
 * a Type of a given class; visitedTypes carries the ids already expanded, so recursive types end.
 * Annotation mapping and the duplicate require message check are also here.
 */
package com.valrenia.npl.lang

import kotlin.reflect.KClass

/**
 * visit casts the node to T without checking, so it must only receive nodes of the analyzer's
 * declaration type.
 */
sealed class TypeDeclarationAnalyzer<T : Declaration>(analyzer: Analyzer) : NodeAnalyzer<T>(analyzer) {
    override fun visit(
        scope: MutableScope,
        node: ASTNode,
    ) {
        @Suppress("UNCHECKED_CAST")
        val type = this.computeType(scope, node as T)

        @Suppress("UNCHECKED_CAST")
        val metaTypeRef = (node as T).identifier.metaTypeRef
        // Without a meta type reference on the identifier, the computed type is dropped and
        // node.type is left unchanged.
        if (metaTypeRef != null) {
            metaTypeRef.actualType = type
            (node as T).type = metaTypeRef
        }
    }

    protected open fun typeTraits(scope: MutableScope): TypeTraits = TypeTraits()

    protected abstract fun computeType(
        scope: MutableScope,
        decl: T,
    ): Type
}

/**
 * Returns true when typeRef may contain a Type of class containsType, or is itself of class
 * containsTypeRef. Both checks compare exact runtime classes, so subclasses do not match.
 */
internal fun containsType(
    typeRef: TypeRef,
    containsTypeRef: KClass<out TypeRef>? = null,
    containsType: KClass<out Type>,
    sourceInfo: SourceInfo,
    visitedRefs: MutableSet<TypeRef> = mutableSetOf(),
    visitedTypes: MutableList<String> = mutableListOf(),
): Boolean =
    when {
        // A reference seen twice throws instead of looping. visitedRefs is passed on only along
        // AutoTypeRef chains, because the Type overload starts a fresh set.
        !visitedRefs.add(typeRef) ->
            throw TypeInferenceErrorException(sourceInfo = sourceInfo)

        containsTypeRef != null && typeRef::class == containsTypeRef -> true

        // If the type reference is a type parameter, we can't be sure we don't contain the type
        // assume true
        typeRef is GenericTypeRef -> true

        // These references are checked through their resolved Type, sharing the visitedTypes list.
        typeRef is TypeInstanceRef || typeRef is PositionalSubstituteRef || typeRef is TypeSubstitutionRef ->
            containsType(
                typeRef.resolved,
                containsTypeRef,
                containsType,
                sourceInfo,
                visitedTypes,
            )

        typeRef is AutoTypeRef ->
            containsType(
                typeRef.actualRef,
                containsTypeRef,
                containsType,
                sourceInfo,
                visitedRefs,
                visitedTypes,
            )

        // These kinds of reference are not expected in a declared type, so they fail with their
        // display string.
        typeRef is UnknownTypeRef ||
            typeRef is ProtoRef ||
            typeRef is MetaTypeRef ||
            typeRef is UnacceptableTypeRef ||
            typeRef is AnyTypeRef ||
            typeRef is DisjointTypeRef ->
            throw UnexpectedTypeDeclarationTypeErrorException(typeRef.toDisplayString(), sourceInfo)

        else -> false
    }

/**
 * An exact class match wins and an already visited typeId answers false. Container types answer
 * true as soon as any inner reference matches; for example, a struct with members A and B skips B
 * once A matches.
 */
private fun containsType(
    type: Type,
    containsTypeRef: KClass<out TypeRef>?,
    containsType: KClass<out Type>,
    sourceInfo: SourceInfo,
    visitedTypes: MutableList<String>,
): Boolean =
    when {
        type::class == containsType -> true
        // Ids are recorded inside each per-element lambda, so a union or struct with no elements
        // is never added.
        visitedTypes.contains(type.typeId) -> false
        type is SingleParameterizedType ->
            type.argument().let { ref ->
                visitedTypes.add(type.typeId)
                containsType(
                    ref,
                    containsTypeRef,
                    containsType = containsType,
                    sourceInfo = sourceInfo,
                    visitedTypes = visitedTypes,
                )
            }

        type is UnionType ->
            type.flattened.any { ref ->
                visitedTypes.add(type.typeId)
                containsType(
                    ref,
                    containsTypeRef,
                    containsType = containsType,
                    sourceInfo = sourceInfo,
                    visitedTypes = visitedTypes,
                )
            }

        type is CompoundType ->
            type.types.any { ref ->
                visitedTypes.add(type.typeId)
                containsType(
                    ref,
                    containsTypeRef,
                    containsType = containsType,
                    sourceInfo = sourceInfo,
                    visitedTypes = visitedTypes,
                )
            }

        type is MapType ->
            listOf(type.keyType(), type.valueType()).any { ref ->
                visitedTypes.add(type.typeId)
                containsType(
                    ref,
                    containsTypeRef,
                    containsType = containsType,
                    sourceInfo = sourceInfo,
                    visitedTypes = visitedTypes,
                )
            }

        // Unwraps a MetaType, such as one built for a struct, to the type it holds.
        type is MetaType ->
            type.type.let { innerType ->
                visitedTypes.add(type.typeId)
                containsType(innerType, containsTypeRef, containsType, sourceInfo, visitedTypes)
            }

        type is StructType ->
            type.members.any { member ->
                visitedTypes.add(type.typeId)
                containsType(
                    member.type,
                    containsTypeRef,
                    containsType = containsType,
                    sourceInfo = sourceInfo,
                    visitedTypes = visitedTypes,
                )
            }

        else -> false
    }

/**
 * Converts each annotation statement to an Annotation with its name and message, keeping their
 * order.
 */
internal fun SupportsAnnotation.annotations(): List<Annotation> = annotations.map { Annotation(it.name, it.message) }

/**
 * Throws for the first repeated message, in order of first appearance, at its second use. For
 * example, messages a, b, a throw at the third requirement's source, while an empty list returns
 * quietly.
 */
internal fun analyzeRequireMessages(requirements: List<RequireStmt>) {
    requirements
        .groupBy { it.message }
        .filterValues { it.size > 1 }
        .forEach { (_, requires) ->
            requires
                .drop(1)
                .firstOrNull()
                ?.let { require ->
                    throw DuplicateRequireMessageErrorException(require.message, require.source)
                }
        }
}
