package com.valrenia.npl.lang

internal class BlockExprAnalyzer(analyzer: Analyzer) : ExpressionAnalyzer<BlockExpr>(analyzer) {

    override fun computeType(scope: MutableScope, expr: BlockExpr): TypeRef {
        // The block's statements are analysed in a child scope, so bindings made inside it are not
        // visible after the block.
        return analyzer.withScope(scope, BlockContext) { childScope ->
            expr.updates.lastOrNull()?.let {
                // A trailing binding is always marked consumed; any other trailing statement is
                // consumed only when the block's own result is.
                if (it is VariableBinding || it is PropertyBinding) {
                    it.resultIsConsumed = true
                } else {
                    it.resultIsConsumed = expr.resultIsConsumed
                }
            }

            // Set once the first dead statement is reported, so a block yields at most one
            // unreachable-code warning.
            var warningEmitted = false
            // drop statements that follow an unconditional return
            expr.updates.removeIf { statement ->
                val alwaysReturns = childScope.flow.let { it.alwaysReturns && it.deadCodeRemovalEnabled }

                // only generate an unreachable code warning on the first unreachable statement in the block
                if (!warningEmitted && alwaysReturns && !scope.flow.alwaysReturns) {
                    // No warning when the enclosing scope already always returns, as the whole
                    // block is then unreachable.
                    analyzer.addWarning(UnreachableCodeWarningException(statement.source))
                    warningEmitted = true
                }

                // Dead statements are still visited before removal, so they are type-checked even
                // though they are dropped.
                analyzer.visit(childScope, statement)

                // disable dead-code removal after a for statement that always returns
                if (childScope.flow.alwaysReturns && statement is ForStmt) {
                    // From here on, later statements are kept even though the flow reports that it
                    // always returns.
                    childScope.flow = childScope.flow.withDeadCodeRemovalDisabled()
                }

                alwaysReturns
            }

            expr.returns = expr.updates.any { it.returns }
            expr.producesSideEffects = expr.updates.any { it.producesSideEffects() }
            expr.producesLocalizedSideEffects = expr.updates.any { it.producesLocalizedSideEffects() }

            // Only a trailing expression statement gives the block a value type; anything else,
            // including an empty block, yields unit.
            expr.updates.lastOrNull()?.let { it as? ExprStmt }?.let {
                expr.returnStatementType = it.expr.returnStatementType
                childScope.typeOf(it.expr)
            } ?: run {
                // a trailing return statement only sets the return statement type; the block itself is of unit type
                expr.returnStatementType = (expr.updates.lastOrNull() as? ReturnStmt)?.let { it.type }
                TypeRef.unitValue
            }
        }
    }
}
