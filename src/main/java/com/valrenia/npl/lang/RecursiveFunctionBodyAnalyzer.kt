/*
 * Deduces a recursive function's result type from its body. Only block, if and match bodies are
 * handled, and the deduced type is then inferred against the function type's declared result.
 */
package com.valrenia.npl.lang

class RecursiveFunctionBodyAnalyzer(
    private val functionType: FunctionType,
    analyzer: Analyzer,
) :
    ExpressionAnalyzer<Expr>(
        analyzer,
    ) {
    /**
     * Any other kind of body yields UnknownTypeRef, which is still passed to inferType.
     */
    override fun computeType(scope: MutableScope, expr: Expr): TypeRef =
        handleBody(scope, expr).also { deducedType -> inferType(functionType.result, deducedType) }

    private fun handleBody(scope: MutableScope, expr: Expr): TypeRef =
        when (expr) {
            is BlockExpr -> handleBlockBody(expr, scope)
            is IfExpr -> handleIfExprBody(expr, scope)
            is MatchExpr -> handleMatchExprBody(expr, scope)
            else -> UnknownTypeRef
        }

    private fun handleBlockBody(expr: BlockExpr, scope: MutableScope) =
        deduceRecursiveBlockExprType(expr, functionType.name, scope, analyzer)

    private fun handleIfExprBody(expr: IfExpr, scope: MutableScope): TypeRef {
        // An if chain passes only when its last alternate exists, so if-else-if-else is accepted
        // but if-else-if throws.
        if (hasElseBranch(expr)) return deduceRecursiveIfExprType(expr, functionType.name, false, scope, analyzer)
        // only allow if expr if it has an else branch
        throw MissingElseBranchErrorException(expr.source)
    }

    private fun handleMatchExprBody(expr: MatchExpr, scope: MutableScope) =
        deduceRecursiveMatchExprType(expr, functionType.name, false, scope, analyzer)

    /**
     * Follows nested else-if alternates recursively down to the final one.
     */
    private fun hasElseBranch(ifExpr: IfExpr): Boolean {
        val alternate = ifExpr.alternate
        return if (alternate is IfExpr) hasElseBranch(alternate) else alternate != null
    }
}
