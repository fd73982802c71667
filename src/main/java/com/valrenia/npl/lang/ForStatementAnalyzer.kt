/*
 * Analyzes a for loop by defining the loop variable in a new block scope, with the declaration's
 * inferred type, then analyzing the body in that scope.
 */
package com.valrenia.npl.lang

internal class ForStatementAnalyzer(analyzer: Analyzer) : StatementAnalyzer<ForStmt>(analyzer) {
    override fun children(node: ForStmt) =
        listOf<ASTNode>(
            node.bind
        )

    override fun doVisit(scope: MutableScope, node: ForStmt) {
        analyzer.withScope(scope, BlockContext) { childScope ->
            childScope.define(node.bind.elem.name, node.bind.type, node.bind.elem.source)
            analyzer.visit(childScope, node.body)
            // The loop counts as returning if any update of its body block returns; a non-block
            // body makes checkNotNull throw.
            node.returns = checkNotNull(node.body as? BlockExpr).updates.any { it.returns }
        }
    }
}
