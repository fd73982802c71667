/*
 * Analyzes an expression statement by copying its expression's returns flag onto the statement,
 * which reports itself as not consuming.
 */
package com.valrenia.npl.lang

class ExprStatementAnalyzer(
    analyzer: Analyzer,
) : StatementAnalyzer<ExprStmt>(analyzer) {
    override fun children(node: ExprStmt): List<ASTNode> =
        listOf(node.expr)

    override fun isConsuming(): Boolean = false

    override fun doVisit(
        scope: MutableScope,
        node: ExprStmt,
    ) {
        node.returns = node.expr.returns
    }
}
