/*
 * Checks become statements by visiting only the identifier, and throws a transition error when the
 * identifier's resolved type is not a StateType.
 */
package com.valrenia.npl.lang

class BecomeStatementAnalyzer(analyzer: Analyzer) : StatementAnalyzer<BecomeStmt>(analyzer) {
    override fun children(node: BecomeStmt): List<ASTNode> {
        return listOf(node.identifier)
    }

    override fun doVisit(scope: MutableScope, node: BecomeStmt) {
        if (node.identifier.type.resolved !is StateType) {
            throw TransitionToNonStateErrorException(node.source)
        }
    }
}
