/*
 * Provides AST helpers for analysis. A depth-first search reports whether any invoke expression in
 * a subtree meets a predicate. Predicates built on that search detect calls to the function itself
 * and calls through non-stdlib functional references whose result type is unknown. Other helpers
 * pick the return type of an expression and choose a match context from the resolved type of the
 * matched value.
 */
package com.valrenia.npl.lang

// Kept apart from the same functions in AnalyzerUtils.kt so the two copies do not clash.
internal object AnalysisUtils {

private fun isRecursive(qualifiedFunctionName: String, node: ASTNode): Boolean {
    return node.hasAnyInvokeExpr {
        // The callee matches by suffix, so "pkg.mod.f" counts a call whose callee is "mod.f" or
        // "f" as a self-call.
        it.callee is Identifier && qualifiedFunctionName.endsWith(it.callee.qualifiedName)
    }
}

private fun containsUnknownFunctionalRefs(qualifiedFunctionName: String, body: Expr?, scope: MutableScope): Boolean {
    return body?.hasAnyInvokeExpr { invokeExpr ->
        val lambdaCalleeIsSelfReference = invokeExpr.callee is Identifier &&
            qualifiedFunctionName.endsWith(invokeExpr.callee.qualifiedName)

        // Self-calls are left out, so a recursive call on its own never reports an unknown
        // functional reference.
        if (lambdaCalleeIsSelfReference) {
            false
        } else {
            // A callee that is not an Identifier gives an empty list and so never matches. Stdlib
            // bindings and non-function types are dropped before the result check.
            val functionalRefsType =
                (invokeExpr.callee as? Identifier)
                    ?.let { identifier ->
                        scope.lookupAll(identifier.name)
                            .filterNot { it.isStdlib() }
                            .mapNotNull { it.type.resolved as? FunctionType }
                    }
                    .orEmpty()
            functionalRefsType
                .any { isType(UnknownType::class, it.result) }
        }
    } ?: false
}

/**
 * Tests this node before its children and stops at the first match, so only as much of the tree as
 * needed is visited.
 */
fun ASTNode.hasAnyInvokeExpr(condition: (InvokeExpr) -> Boolean): Boolean {
    return (
        (this is InvokeExpr && condition(this))
            ||
            children().any {
                it.hasAnyInvokeExpr(condition)
            }
        )
}

private fun extractReturnExprType(expr: Expr): TypeRef =
    when {
        expr is BlockExpr -> {
            // Only the last update decides whether the block ends in an explicit return.
            val lastUpdate = expr.updates.lastOrNull()

            when {
                lastUpdate is ReturnStmt -> lastUpdate.type
                // A block that returns without a final return statement falls back to unit when no
                // return statement type was recorded.
                expr.returns -> expr.returnStatementType ?: TypeRef.unitValue
                else -> TypeRef.unitValue
            }
        }

        // Non-block expressions use their own type when they return without a recorded return
        // statement type.
        expr.returns -> expr.returnStatementType ?: expr.type
        else -> expr.type
    }

/**
 * A compound type gives a TypeMatchContext, with a name only when the matched value is a plain
 * identifier. A value-enumerable type gives a ValueMatchContext. Any other type is rejected.
 */
private fun matchExprContext(expr: MatchExpr): MatchContext<*> {
    return when (expr.match.type.resolved) {
        is CompoundType -> TypeMatchContext((expr.match as? Identifier)?.name, expr.match.type)
        is ValueEnumerableType -> ValueMatchContext(expr.match.type)
        else -> throw MatchOnNonUnionErrorException(expr.match.type.toDisplayString(), expr.match.source)
    }
}
}
