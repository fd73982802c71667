/*
 * Type-checks a conditional. The condition is visited first and must be boolean, then each branch
 * is visited in its own block scope. The branches' return, side-effect and flow facts are merged
 * onto the node and the enclosing scope.
 */
package com.valrenia.npl.lang

class IfExprAnalyzer(analyzer: Analyzer) : ExpressionAnalyzer<IfExpr>(analyzer) {
    override fun computeType(scope: MutableScope, expr: IfExpr): TypeRef {
        // Saved before the condition is visited, so the alternate branch and the no-else exit can
        // restore the flow that held on entry.
        val parentSmartCast = expr.flow
        expr.condition.resultIsConsumed = true
        expr.consequent.resultIsConsumed = expr.resultIsConsumed
        expr.alternate?.resultIsConsumed = expr.resultIsConsumed

        analyzer.visit(scope, expr.condition)

        if (!BooleanType.accepts(expr.condition.type)) {
            throw ConditionNotBooleanErrorException(expr.condition.source, expr.condition.type.toDisplayString())
        }

        val consequentSmartCast = analyzer.withScope(scope, BlockContext) {
            analyzer.visit(it, expr.consequent)
            it.flow
        }

        if (expr.alternate == null) {
            expr.returnStatementType = expr.consequent.returnStatementType ?: UnknownTypeRef
            expr.returns = expr.consequent.returns
            expr.hasSideEffects = expr.condition.hasSideEffects || expr.consequent.hasSideEffects
            expr.producesSideEffects = expr.condition.producesSideEffects || expr.consequent.producesSideEffects
            expr.producesLocalizedSideEffects = expr.consequent.producesLocalizedSideEffects

            scope.flow = parentSmartCast

            expr.consequent.assertAlwaysReturnsForStmt()

            // Without an else branch, the return and side-effect facts are still recorded, but the
            // value type is an unacceptable type carrying a missing-else error rather than a
            // thrown error.
            return UnacceptableTypeRef(MissingElseBranchErrorException(expr.source))
        }

        val alternateSmartCast = analyzer.withScope(scope, BlockContext) {
            it.flow = parentSmartCast
            analyzer.visit(it, expr.alternate)
            it.flow
        }

        expr.returnStatementType = expr.consequent.returnStatementType
            ?: expr.alternate!!.returnStatementType
            ?: UnknownTypeRef

        val thenType = expr.consequent.type
        val elseType = expr.alternate!!.type

        expr.returns = expr.consequent.returns || expr.alternate!!.returns
        expr.hasSideEffects = expr.condition.hasSideEffects || expr.consequent.hasSideEffects || expr.alternate!!.hasSideEffects
        expr.producesSideEffects = expr.condition.producesSideEffects || expr.consequent.producesSideEffects || expr.alternate!!.producesSideEffects
        expr.producesLocalizedSideEffects = expr.consequent.producesLocalizedSideEffects || expr.alternate!!.producesLocalizedSideEffects

        // Only flow facts that hold after both branches survive past the conditional.
        scope.flow = consequentSmartCast.intersection(alternateSmartCast)

        expr.consequent.assertAlwaysReturnsForStmt()
        expr.alternate!!.assertAlwaysReturnsForStmt()

        // Equal branch types pass through unchanged; otherwise both become one simplified disjoint
        // type, so Number and Text give a union of the two.
        return if (thenType == elseType) {
            thenType
        } else {
            DisjointTypeRef(listOf(thenType.asTypeInstanceRef(), elseType.asTypeInstanceRef())).simplify()
        }
    }
}
