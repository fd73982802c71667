package com.valrenia.npl.lang

sealed class TypeDeclarationAnalyzer<T : Declaration>(analyzer: Analyzer) : NodeAnalyzer<T>(analyzer) {
    override fun visit(
        scope: MutableScope,
        node: ASTNode,
    ) {
        @Suppress("UNCHECKED_CAST")
        val type = this.computeType(scope, node as T)

        @Suppress("UNCHECKED_CAST")
        val metaTypeRef = (node as T).identifier.metaTypeRef
        // With no meta type reference the computed type is dropped, and the node's type is left
        // unset.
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
