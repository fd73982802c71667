/*
 * Checks a return value's type against the scope's return constraint and marks the flow as having
 * returned.
 */
package com.valrenia.npl.lang

class ReturnStatementAnalyzer(analyzer: Analyzer) : StatementAnalyzer<ReturnStmt>(analyzer) {
    override fun children(node: ReturnStmt): List<ASTNode> = listOfNotNull(node.value)

    override fun doVisit(scope: MutableScope, node: ReturnStmt) {
        val value = node.value?.type ?: TypeRef.unitValue

        // With no constraint from the scope, the value must be unit.
        val constraint = scope.returnConstraint() ?: TypeRef.unitValue

        inferType(constraint, value)
        // The accepts check is queued as a thunk instead of running during this visit.
        analyzer.addThunk {
            if (!constraint.accepts(value)) {
                throw UnexpectedReturnTypeErrorException(
                    value.resolved.toDisplayString(),
                    constraint.resolved.toDisplayString(),
                    node.source,
                )
            }
        }

        node.type = value

        scope.flow = scope.flow.withReturn()
    }
}
