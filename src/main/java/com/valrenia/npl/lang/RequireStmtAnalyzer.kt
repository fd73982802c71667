/*
 * Exposes the statement's expression as its only child, and doVisit throws
 * ConditionNotBooleanErrorException unless BooleanType accepts that expression's type.
 */
package com.valrenia.npl.lang

class RequireStmtAnalyzer(analyzer: Analyzer) : StatementAnalyzer<RequireStmt>(analyzer) {
    override fun children(node: RequireStmt): List<ASTNode> {
        return listOf(node.expr)
    }

    override fun doVisit(
        scope: MutableScope,
        node: RequireStmt,
    ) {
        if (!BooleanType.accepts(node.expr.type)) {
            throw ConditionNotBooleanErrorException(node.expr.source, node.expr.type.typeId)
        }
    }
}
