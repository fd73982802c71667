package com.valrenia.npl.lang

sealed class StatementAnalyzer<T : Statement>(analyzer: Analyzer) : NodeAnalyzer<T>(analyzer) {
    override fun visit(scope: MutableScope, node: ASTNode) {
        // The consumed flag is set before a child is visited, so the child's analysis already sees
        // it.
        for (child in children(node as T)) {
            if (isConsuming() || node.resultIsConsumed) {
                child.resultIsConsumed = true
            }
            analyzer.visit(scope, child)
        }
        // Children are analysed before doVisit, so the node's own checks see their results.
        doVisit(scope, node as T)
    }

    abstract fun doVisit(scope: MutableScope, node: T)

    open fun children(node: T): List<ASTNode> {
        return emptyList()
    }

    // Statements are consuming by default: their children are flagged as consumed
    // unless a subclass overrides this.
    open fun isConsuming(): Boolean = true
}
