/*
 * Base for declarations that bind a value. A subclass computes the declared type, then visit
 * defines the identifier in the scope with that type, its source and its traits, and stores the
 * type on the node.
 */
package com.valrenia.npl.lang

sealed class ValueDeclarationAnalyzer<T : Declaration>(analyzer: Analyzer) :
    NodeAnalyzer<T>(analyzer) {
    override fun visit(
        scope: MutableScope,
        node: ASTNode,
    ) {
        with(node as Declaration) {
            @Suppress("UNCHECKED_CAST")
            val typeRef = computeTypeRef(scope, node as T)
            scope.define(identifier.name, typeRef, node.source, typeTraits(scope))
            type = typeRef
        }
    }

    protected abstract fun computeTypeRef(
        scope: MutableScope,
        decl: T,
    ): TypeRef

    /**
     * Subclasses override this to attach traits; by default a fresh TypeTraits is used.
     */
    protected open fun typeTraits(scope: MutableScope): TypeTraits = TypeTraits()
}
