/*
 * Resolves names to entries and types while checking code, consulting the flow state before the
 * scope's own lookup. Subclasses supply the entries, namespace, lookup rules and the enclosing
 * action, protocol and return information. This base class builds qualified names, turns type
 * expressions into concrete types and judges whether an expression has side effects. Type
 * expressions are converted recursively, so type arguments are resolved before the generic type
 * they fill.
 */
package com.valrenia.npl.lang

import com.google.common.collect.Multimap

sealed class Scope {
    abstract val entries: Multimap<String, Entry>
    abstract val context: ScopeContext

    internal var flow = Flow()

    fun qualifiedName(name: String): String = buildQualifiedName(name)

    // Prefixes the name with the namespace, unless the namespace is empty
    internal fun buildQualifiedName(name: String): String =
        namespace().let { if (it.isEmpty()) name else "$it/$name" }

    abstract fun namespace(): String

    abstract fun lookupAll(name: String): List<Entry>

    abstract fun lookup(name: String, predicate: (Entry) -> Boolean = { true }): Entry?

    fun lookupStdLibType(name: String): DirectMetaTypeRef {
        // Only entries whose namespace starts with "lang" match. A miss raises an error, and an
        // entry whose type is not a meta type fails the cast.
        val metaType = lookup(name, { it.qualifiedPath.startsWith("lang") })
            ?: error("Standard library type '$name' not found.")
        return metaType.type as DirectMetaTypeRef
    }

    abstract fun lookupNode(name: String): ASTNode?

    fun lookupOrThrow(identifier: Identifier): Entry =
        lookup(identifier.name) ?: throw UnknownErrorException(identifier.name, identifier.source)

    private fun lookupType(identifier: Identifier): TypeRef =
        lookupOrThrow(identifier).type

    /**
     * An identifier takes the type the flow state records for its name, falling back to its
     * declared entry's type. Statements not matched by an earlier branch have the unit type.
     */
    fun typeOf(node: ASTNode): TypeRef = when (node) {
        is Identifier -> flow.typeOf(node.name) ?: lookupType(node)
        is TypeExpr -> typeOfTypeExpr(node)
        is Expr -> node.type
        is Declaration -> node.type
        is Statement -> TypeRef.unitValue
    }

    fun isInsideScopeOf(type: Type): Boolean =
        lookup("this")?.type?.resolved == type

    abstract fun scopeInfoOf(name: String, capturingScopes: List<ChildScope> = listOf()): ScopeInfo?

    fun producesSideEffects(expr: Expr): Boolean = when (expr) {
        is Identifier -> try {
            // Any failure during lookup or inspection, an unknown name included, is caught and
            // treated as having no side effect.
            val idDef = lookupOrThrow(expr)
            val maybeFunctionType = expr.type.resolved as? FunctionType

            idDef.typeTraits.producesSideEffects || maybeFunctionType?.producesSideEffects?.invoke() == true
        } catch (ex: Throwable) {
            false
        }

        is LambdaExpr -> expr.body.producesSideEffects

        is InvokeExpr -> {
            val maybeFunctionType = expr.type.resolved as? FunctionType

            expr.producesSideEffects || maybeFunctionType?.producesSideEffects?.invoke() == true
        }

        else -> expr.producesSideEffects
    }

    private fun constructConcreteType(
        name: String,
        sourceInfo: SourceInfo,
        typeArguments: List<TypeRef> = listOf()
    ): TypeRef {
        val genericType = lookupType(Identifier(name).apply { source = sourceInfo })
        // A meta type is filled by position, so a generic type with two parameters needs exactly
        // two arguments. Any other count throws an arity error. Types that are not meta types are
        // used unchanged.
        val concreteType =
            when (genericType) {
                is DirectMetaTypeRef ->
                    if (typeArguments.size == genericType.typeParameters.size) {
                        genericType.positionalSubstitute(typeArguments.map { it.asTypeInstanceRef() })
                    } else {
                        throw TypeArgumentArityErrorException(
                            typeArguments.size,
                            genericType.typeParameters.size,
                            name,
                            sourceInfo
                        )
                    }

                else -> genericType
            }

        // The concrete type is turned into its instance form at the given source location.
        return concreteType.asTypeInstanceRef(sourceInfo)
    }

    private fun typeOfTypeExpr(typeExpr: TypeExpr): TypeRef = when (typeExpr) {
        is SimpleTypeExpr -> {
            constructConcreteType(
                typeExpr.identifier.name,
                typeExpr.source,
                typeExpr.parameters.map { typeOfTypeExpr(it) }
            )
        }

        is DerivedTypeExpr -> {
            // A derived type is looked up by the local id built from its outer and inner names,
            // with no type arguments.
            constructConcreteType(typeExpr.localTypeId(), typeExpr.source)
        }

        is FunctionTypeExpr -> {
            val params = typeExpr.parameters.map { typeOfTypeExpr(it) }
            val rtrn = typeOfTypeExpr(typeExpr.returnType)

            FunctionType(params.map { it.asTypeInstanceRef() }, rtrn.asTypeInstanceRef()).typeInstanceRef()
        }

        is AutoTypeExpr -> typeExpr.type
    }

    abstract fun returnConstraint(): TypeRef?

    abstract fun findEnclosingActionScope(): Scope?

    abstract fun findEnclosingProtocolScope(): Scope?
}
