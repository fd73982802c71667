package com.valrenia.npl.lang

sealed class ExpressionAnalyzer<T : Expr>(
    analyzer: Analyzer,
) : NodeAnalyzer<T>(analyzer) {
    override fun visit(
        scope: MutableScope,
        node: ASTNode,
    ) {
        // Children are visited before the parent, so their types are set before computeType runs.
        childrenExpr(node as T).forEach {
            // Each child inherits the parent's consumed flag.
            it.resultIsConsumed = node.resultIsConsumed
            analyzer.visit(scope, it)
        }

        val type = computeType(scope, node)
        (node as Expr).type = type
        // A thunk is registered only when one is supplied; by default none is.
        val thunk = thunk(node, scope)
        if (thunk != null) {
            analyzer.addThunk(thunk)
        }
    }

    internal abstract fun computeType(
        scope: MutableScope,
        expr: T,
    ): TypeRef

    @Suppress("UNUSED_PARAMETER")
    internal open fun thunk(
        expr: T,
        scope: Scope,
    ): (() -> Unit)? = null

    internal open fun childrenExpr(expr: T): List<Expr> = listOf()
}
