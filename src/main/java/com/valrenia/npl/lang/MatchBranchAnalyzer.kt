/*
 * Analyzes a match branch in two steps. The subclass checks the condition first, so any cast it
 * adds to the scope's flow is in place when the right-hand side is visited. The right-hand side's
 * return data, side-effect flags and type are then copied onto the branch.
 */
package com.valrenia.npl.lang

sealed class MatchBranchAnalyzer<T : MatchBranch>(analyzer: Analyzer) : ExpressionAnalyzer<T>(analyzer) {
    override fun computeType(
        scope: MutableScope,
        expr: T,
    ): TypeRef {
        visitCondition(scope, expr)
        expr.rhs.resultIsConsumed = expr.resultIsConsumed
        analyzer.visit(scope, expr.rhs)
        expr.returnStatementType = expr.rhs.returnStatementType
        expr.returns = expr.rhs.returns
        expr.hasSideEffects = expr.rhs.hasSideEffects
        expr.producesSideEffects = expr.rhs.producesSideEffects
        expr.producesLocalizedSideEffects = expr.rhs.producesLocalizedSideEffects
        return expr.rhs.type
    }

    abstract fun visitCondition(
        scope: MutableScope,
        expr: T,
    )
}
