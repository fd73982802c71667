/*
 * Type-checks a match expression by visiting each branch from the same incoming flow and
 * intersecting the flows the branches leave. The match context's exhaustiveness then decides the
 * result. An exhaustive match gives the simplified disjoint type of the branch types. Otherwise
 * the result is an unacceptable type listing the missing cases.
 */
package com.valrenia.npl.lang

class MatchExprAnalyzer(analyzer: Analyzer) : ExpressionAnalyzer<MatchExpr>(analyzer) {
    override fun childrenExpr(expr: MatchExpr): List<Expr> = listOf(expr.match)

    override fun computeType(scope: MutableScope, expr: MatchExpr): TypeRef {
        var combinedFlow: Flow? = null
        val originalFlow = scope.flow

        val matchContext = matchExprContext(expr)

        expr.cases.forEach { branch ->
            scope.flow = originalFlow
            branch.resultIsConsumed = expr.resultIsConsumed

            analyzer.withScope(scope, matchContext) { childScope ->
                analyzer.visit(childScope, branch)
                combinedFlow = childScope.flow.intersection(combinedFlow)
            }
            branch.rhs.assertAlwaysReturnsForStmt()
        }

        expr.exhaustive = matchContext.isExhaustive()

        // If a named type match is not exhaustive, the fall-through path keeps the subject cast to
        // the unmatched types, and that path is joined into the combined flow.
        if (matchContext is TypeMatchContext && !expr.exhaustive && matchContext.name != null) {
            combinedFlow = originalFlow.withCast(matchContext.name, matchContext.unmatchedSimplified()).intersection(
                combinedFlow
            )
        }
        scope.flow = combinedFlow ?: scope.flow

        expr.returnStatementType = expr.cases.firstNotNullOfOrNull { it.returnStatementType } ?: UnknownTypeRef
        expr.returns = expr.cases.any { it.returns }
        expr.hasSideEffects = expr.match.hasSideEffects || expr.cases.any { it.hasSideEffects }
        expr.producesSideEffects = expr.match.producesSideEffects || expr.cases.any { it.producesSideEffects }
        expr.producesLocalizedSideEffects = expr.cases.any { it.producesLocalizedSideEffects }

        return if (expr.exhaustive) {
            DisjointTypeRef(expr.cases.map { it.type.asTypeInstanceRef() }).simplify()
        } else {
            UnacceptableTypeRef(
                MissingCasesInMatchExpressionErrorException(
                    matchContext.missingCases(),
                    expr.source
                )
            )
        }
    }
}
