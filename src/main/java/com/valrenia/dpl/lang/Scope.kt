/*
 * Resolves names and the types of syntax nodes for one level of a nested scope structure.
 * Subclasses supply the entries, the namespace, the lookups and the enclosing-scope queries.
 * typeOf is the entry point for types. Identifiers consult the mutable flow before the declared
 * entries. Type expressions are rebuilt recursively: simple ones are looked up by identifier and
 * get their resolved parameters when the found type is constructed. A name that lookup cannot find
 * raises UnknownErrorException carrying the identifier's source.
 */
package com.valrenia.dpl.lang

sealed class Scope {
    abstract val context: ScopeContext
    abstract val entries: Map<String, Entry>
    /**
     * typeOf reads this before any entry, so a type that flow records for a name wins over that
     * name's declared type.
     */
    var flow: Flow = Flow()

    abstract fun namespace(): String

    fun qualifiedName(name: String): String = buildQualifiedName(name)

    /**
     * A blank namespace yields the bare name; namespace "a" with name "x" gives "a/x".
     */
    internal fun buildQualifiedName(name: String): String =
        namespace().ifEmpty { null }?.let { "$it/$name" } ?: name

    abstract fun lookup(name: String): Entry?

    abstract fun lookupNode(name: String): ASTNode?

    fun lookupOrThrow(identifier: Identifier): Entry =
        lookup(identifier.name) ?: throw UnknownErrorException(identifier.name, identifier.source)

    private fun lookupType(identifier: Identifier): TypeOrTypeRef =
        lookupOrThrow(identifier).type

    fun typeOf(node: ASTNode): TypeOrTypeRef =
        when (node) {
            is Identifier -> flow.typeOf(node.name) ?: lookupType(node)
            is TypeExpr -> typeOfTypeExpr(node)
            is Expr -> node.type
            is ReturnStmt -> node.value?.let { typeOf(it) } ?: UnitType
            is Declaration -> node.type
            is Statement -> UnitType
        }

    /**
     * True only when the entry for "this" resolves to exactly the given type; false when no such
     * entry exists.
     */
    fun isInsideScopeOf(type: Type) =
        lookup("this")?.type?.resolve() == type

    private fun typeOfSimpleTypeExpr(
        typeExpr: SimpleTypeExpr,
        type: ConstructedType
    ): Type {
        val typeParams = typeExpr.parameters.map { typeOfTypeExpr(it) }
        // Type parameters are resolved depth-first before the constructed type is built from them.
        return constructType(typeExpr.source, type, typeParams, emptyList(), false, type.name)
    }

    private fun typeOfTypeExpr(typeExpr: TypeExpr): TypeOrTypeRef =
        when (typeExpr) {
            is SimpleTypeExpr ->
                lookupType(typeExpr.identifier).let { type ->
                    // constructed types get their type parameters applied
                    if (type is ConstructedType) {
                        typeOfSimpleTypeExpr(typeExpr, type)
                    } else {
                        type
                    }
                }.instance(
                    TypeExpectedErrorException(
                        typeExpr.identifier.name,
                        typeExpr.identifier.source,
                    )
                )

            is FunctionTypeExpr -> {
                val parameters = typeExpr.parameters.map { typeOfTypeExpr(it) }
                val returnType = typeOfTypeExpr(typeExpr.returnType)
                FunctionType(parameters, returnType, false)
            }
        }

    abstract fun returnConstraint(): TypeOrTypeRef?

    abstract fun findEnclosingActionScope(): Scope?

    abstract fun findEnclosingProtocolScope(): Scope?

    abstract fun scopeInfoOf(
        name: String,
        capturingScopes: List<ChildScope> = emptyList(),
    ): ScopeInfo?
}
