/*
 * Helpers for the analyzer: one depth-first search over AST children finds invoke expressions and
 * drives both recursion detection and the check for calls to non-stdlib functions whose result
 * type is still unknown. Other helpers derive an expression's effective return type, pick a match
 * context from the matched value's resolved type, and turn deprecated or experimental markers into
 * warnings.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.lang.runtime.builtins.Builtins

/**
 * Callee names are compared by suffix, so a call to foo matches the function pkg.foo; callees that
 * are not identifiers never match.
 */
fun isRecursive(qualifiedFunctionName: String, node: ASTNode) =
    hasAnyInvokeExpr(node) { invokeExpr -> (invokeExpr.callee as? Identifier)?.qualifiedName?.let { qualifiedFunctionName.endsWith(it) } ?: false }

fun containsUnknownFunctionalRefs(qualifiedFunctionName: String, body: Expr?, scope: MutableScope): Boolean {
    // With no body there are no calls, so nothing can be unknown.
    body ?: return false

    return hasAnyInvokeExpr(body) { invokeExpr ->
        val callee = invokeExpr.callee

        // Calls to the function itself do not count as unknown references
        if (callee is Identifier && qualifiedFunctionName.endsWith(callee.qualifiedName)) {
            return@hasAnyInvokeExpr false
        }

        // Every non-stdlib binding sharing the callee's name is checked, and only function types
        // are kept; other callees contribute an empty list.
        val lookedUp = (callee as? Identifier)?.let { id ->
            scope
                .lookupAll(id.name)
                .filterNot { it.isStdlib() }
                .mapNotNull { it.type.resolved as? FunctionType }
        } ?: listOf()

        lookedUp.any {
            isType(UnknownType::class, it.result)
        }
    }
}

/**
 * Checks the node itself before its children and stops at the first match.
 */
fun hasAnyInvokeExpr(node: ASTNode, condition: (InvokeExpr) -> Boolean): Boolean =
    (node is InvokeExpr && condition(node)) || node.children().any { hasAnyInvokeExpr(it, condition) }

fun extractReturnExprType(expr: Expr): TypeRef =
    when {
        expr is BlockExpr -> {
            when {
                // A block ending in a return takes that return's type; otherwise a returning block
                // uses its return statement type, falling back to unit.
                expr.updates.lastOrNull() is ReturnStmt -> (expr.updates.last() as ReturnStmt).type
                expr.returns -> expr.returnStatementType ?: TypeRef.unitValue
                else -> TypeRef.unitValue
            }
        }

        expr.returns -> expr.returnStatementType ?: expr.type
        else -> expr.type
    }

/**
 * Compound types get a type match bound to the identifier's name when there is one;
 * value-enumerable types get a value match; anything else throws.
 */
fun matchExprContext(expr: MatchExpr): MatchContext<out Any> =
    if (expr.match.type.resolved is CompoundType) {
        TypeMatchContext((expr.match as? Identifier)?.name, expr.match.type)
    } else if (expr.match.type.resolved is ValueEnumerableType) {
        ValueMatchContext(expr.match.type)
    } else {
        throw MatchOnNonUnionErrorException(expr.match.type.toDisplayString(), expr.match.source)
    }

internal fun Analyzer.generateWarnings(annotations: List<Annotation>, source: SourceInfo, typeId: String) {
    // Each matching annotation yields its own warning with that annotation's message.
    annotations.filter { annotation -> annotation.annotation == Builtins.DefinedAnnotation.deprecated.name }.forEach {
        addWarning(
            DeprecationWarningException(source, typeId, it.message),
        )
    }
    annotations.filter { annotation -> annotation.annotation == Builtins.DefinedAnnotation.experimental.name }.forEach {
        addWarning(ExperimentalFeatureWarningException(source, typeId, it.message))
    }
}

internal fun Analyzer.generateWarnings(typeTraits: TypeTraits, source: SourceInfo, typeId: String) {
    if (typeTraits.isDeprecated) {
        addWarning(
            DeprecationWarningException(source, typeId, typeTraits.deprecatedMessage),
        )
    }
    if (typeTraits.isExperimental) {
        addWarning(ExperimentalFeatureWarningException(source, typeId, typeTraits.experimentalMessage))
    }
}
