/*
 * Deduces types for self-calling functions by typing only branches that do not recurse.
 * deduceRecursiveBlockExprType walks a block's statements, hands each recursive if or match to the
 * matching deducer, and feeds that branch type into variable declarations through handleStatement
 * and inferType. isType resolves reference chains to a concrete type class for every check, and
 * verifyInitializedVariable rejects identifiers still untyped in scope.
 */
package com.valrenia.npl.lang

import kotlin.reflect.KClass

/**
 * Returns null when the target is not an auto type; otherwise the auto type is fixed from the
 * instance form of inferUsing.
 */
fun inferType(inferenceTarget: TypeRef, inferUsing: TypeRef): Unit? =
    when (inferenceTarget) {
        is AutoTypeRef -> inferenceTarget.inferType(inferUsing.asTypeInstanceRef())
        else -> null
    }

/**
 * visitedResolvedRefs is created only at the top call and shared by the whole walk, including
 * every branch of a disjoint type.
 */
fun <T : Type> isType(
    type: KClass<T>,
    typeRef: TypeRef,
    visitedResolvedRefs: MutableSet<TypeRef> = linkedSetOf(),
): Boolean {
    return when {
        // A reference seen twice means the type cannot be resolved (cyclic inference)
        !visitedResolvedRefs.add(typeRef) -> throw createTypeInferenceErrorException(
            (typeRef as? AutoTypeRef)?.parameters,
        )

        else -> return when (typeRef) {
            is AutoTypeRef -> isType(type, typeRef.actualRef, visitedResolvedRefs)
            is MetaTypeRef -> typeRef.actualType::class == type || extractType(typeRef.actualType)::class == type
            is DirectTypeInstanceRef -> isType(type, typeRef.ref, visitedResolvedRefs)
            is TypeSubstitutionRef -> isType(type, typeRef.ref, visitedResolvedRefs)
            is PositionalSubstituteRef -> isType(type, typeRef.metaTypeRef, visitedResolvedRefs)
            is UnknownTypeRef -> UnknownType::class == type
            is AnyTypeRef -> AnyType::class == type
            is GenericTypeRef -> GenericType::class == type
            is ProtoRef -> false
            is UnacceptableTypeRef -> false
            is DisjointTypeRef -> typeRef.types.any { isType(type, it, visitedResolvedRefs) }
            is FunctionalTypeRef -> false
        }
    }
}

private fun extractType(type: Type): Type =
    if (type is MetaType) {
        extractType(type.type)
    } else {
        type
    }

fun verifyInitializedVariable(
    expr: Expr?,
    scope: Scope?,
) {
    if (expr !is Identifier) return
    // A known type means the variable was assigned, so the check ends.
    if (!isType(UnknownType::class, expr.type)) return

    val lookedUp = scope?.lookupOrThrow(expr)
    // An unknown type equal to the declaration's type means nothing assigned it; a null scope
    // gives a null lookup, which never matches, so nothing is thrown.
    if (expr.type != lookedUp?.type) return

    throw UninitializedVariableException(expr.qualifiedName, expr.source)
}

fun deduceRecursiveBlockExprType(
    expr: BlockExpr,
    functionName: String,
    scope: MutableScope,
    analyzer: Analyzer,
): TypeRef {
    // Throws on a block with no updates, since last() needs an element.
    val lastUpdate = expr.updates.last()
    for (statement in expr.updates) {
        // Non-recursive statements are analyzed normally so later statements see their bindings.
        if (!isRecursive(functionName, statement)) {
            analyzer.visit(scope, statement)
            continue
        }
        val isExprStmt = statement is ExprStmt
        // A recursive call inside no if or match has no base case to type, so the block is
        // unknown.
        when (val recursiveExpr = firstRecursiveExpr(functionName, statement)) {
            is IfExpr ->
                deduceRecursiveIfExprType(recursiveExpr, functionName, isExprStmt, scope, analyzer).apply {
                    // On the last statement a known type is the result; an unknown one gives
                    // UnknownTypeRef unless it is an expression statement, which falls through to
                    // the block's return-expression type.
                    if (statement == lastUpdate) {
                        val isUnknownType = isType(UnknownType::class, this)
                        when {
                            isUnknownType && statement !is ExprStmt -> return UnknownTypeRef
                            !isUnknownType -> return this
                        }
                    }

                    handleStatement(analyzer, scope, statement, this)
                }
            is MatchExpr ->
                deduceRecursiveMatchExprType(recursiveExpr, functionName, isExprStmt, scope, analyzer).apply {
                    if (statement == lastUpdate) {
                        val isUnknownType = isType(UnknownType::class, this)
                        when {
                            isUnknownType && statement !is ExprStmt -> return UnknownTypeRef
                            !isUnknownType -> return this
                        }
                    }

                    handleStatement(analyzer, scope, statement, this)
                }
            else -> return UnknownTypeRef
        }
    }

    return extractReturnExprType(expr)
}

fun deduceRecursiveIfExprType(
    expr: IfExpr,
    qualifiedFunctionName: String,
    isExprStmtInsideBlockExpr: Boolean,
    scope: MutableScope,
    analyzer: Analyzer,
): TypeRef {
    // A non-recursive consequent is the base case; if it is still unknown, the alternate is tried
    // instead.
    if (!isRecursive(qualifiedFunctionName, expr.consequent)) {
        analyzer.visit(scope, expr.consequent)
        expr.returnStatementType = expr.consequent.returnStatementType
        if (!isType(UnknownType::class, expr.consequent.type)) {
            return extractTypeFrom(isExprStmtInsideBlockExpr, expr.consequent)
        }
    }

    // Else-if chains recurse so the first typed, non-recursive branch wins; a missing else yields
    // unknown.
    return when (val alt = expr.alternate) {
        null -> UnknownTypeRef
        is IfExpr -> deduceRecursiveIfExprType(alt, qualifiedFunctionName, isExprStmtInsideBlockExpr, scope, analyzer)
        else ->
            if (!isRecursive(qualifiedFunctionName, alt)) {
                analyzer.visit(scope, alt)
                expr.returnStatementType = alt.returnStatementType
                when (isType(UnknownType::class, alt.type)) {
                    true -> UnknownTypeRef
                    else -> extractTypeFrom(isExprStmtInsideBlockExpr, alt)
                }
            } else {
                UnknownTypeRef
            }
    }
}

fun deduceRecursiveMatchExprType(
    expr: MatchExpr,
    qualifiedFunctionName: String,
    isExprStmtInsideBlockExpr: Boolean,
    scope: MutableScope,
    analyzer: Analyzer,
): TypeRef {
    analyzer.visit(scope, expr.match)

    // Only the first non-recursive case is analyzed; if every case recurses the type is unknown.
    val branch = expr.cases.firstOrNull { !isRecursive(qualifiedFunctionName, it.rhs) } ?: return UnknownTypeRef

    analyzer.withScope(scope, matchExprContext(expr)) { childScope ->
        analyzer.visit(childScope, branch)
    }

    val t =
        when {
            // A non-returning branch used as a block statement contributes unit.
            !branch.rhs.returns && isExprStmtInsideBlockExpr -> TypeRef.unit
            else -> extractReturnExprType(branch.rhs)
        }

    return t ?: UnknownTypeRef
}

private fun firstRecursiveExpr(
    functionName: String,
    node: ASTNode,
): Expr? =
    when {
        // Pre-order search: a recursive if or match is returned before its children are searched.
        node is IfExpr && isRecursive(functionName, node) -> node
        node is MatchExpr && isRecursive(functionName, node) -> node
        else -> node.children().firstNotNullOfOrNull { firstRecursiveExpr(functionName, it) }
    }

private fun handleStatement(
    analyzer: Analyzer,
    scope: MutableScope,
    statement: Statement,
    result: TypeRef,
) {
    if (statement is VariableDecl) {
        analyzer.visit(scope, statement.bind)
        inferType(statement.bind.type, result)
        statement.type = result
    }
}

private fun extractTypeFrom(
    isExprStmtInsideBlockExpr: Boolean,
    theExpr: Expr,
) = (if (theExpr.returns && isType(UnitType::class, theExpr.type)) {
    theExpr.returnStatementType
} else if (!theExpr.returns && isExprStmtInsideBlockExpr) {
    TypeRef.unit
} else {
    null
}) ?: theExpr.type
