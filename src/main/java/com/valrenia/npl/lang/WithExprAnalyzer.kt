/*
 * Analyzes a `with` expression whose receiver must have a struct type. computeType reads the
 * receiver's type from the scope and rejects anything that is not a struct. The thunk then visits
 * the field expressions, checks their names and types against the struct's members, and marks the
 * expression as having side effects when any field has them.
 */
package com.valrenia.npl.lang

internal class WithExprAnalyzer(analyzer: Analyzer) : ExpressionAnalyzer<WithExpr>(analyzer) {
    override fun childrenExpr(expr: WithExpr): List<Expr> = listOf(expr.receiver)

    /**
     * If the resolved type is not a StructType, the returned thunk does nothing.
     */
    override fun thunk(expr: WithExpr, scope: Scope): () -> Unit = {
        val structType = expr.type.resolved as? StructType

        if (structType != null) {
            // In copy syntax, member names are not defined, so field expressions see only names
            // from the enclosing scope.
            if (expr.isCopySyntax) {
                analyzer.withScope(scope, BlockContext) { blockScope ->
                    expr.fields.forEach { analyzer.visit(blockScope, it.second) }
                }
            } else {
                analyzer.withScope(scope, BlockContext) { blockScope ->
                    // Struct members that hide names already visible in the enclosing scope
                    val shadowedFields = structType.members.map { it.name }.filter { scope.lookup(it) != null }
                    if (shadowedFields.isNotEmpty()) {
                        analyzer.addWarning(
                            StructWithShadowWarningException(
                                names = shadowedFields,
                                sourceInfo = expr.source,
                            ),
                        )
                    }
                    structType.members.forEach { member ->
                        blockScope.define(member.name, member.type, expr.source)
                    }
                    // Fields are visited in a scope nested inside the one holding the members, so
                    // they can refer to member names.
                    analyzer.withScope(blockScope, BlockContext) { withFieldsScope ->
                        expr.fields.forEach { analyzer.visit(withFieldsScope, it.second) }
                    }
                }
            }

            // Side effects are inherited from the field expressions
            expr.producesSideEffects = expr.fields.any { it.second.producesSideEffects }

            // These checks run only after every field expression has been visited.
            checkAndResolveStructArgs(structType.memberNames(), expr.fields)

            checkStructArgTypes(structType, expr.fields)
        }
    }

    override fun computeType(scope: MutableScope, expr: WithExpr): TypeRef {
        val exprType = scope.typeOf(expr.receiver)

        if (exprType.resolved !is StructType) {
            throw WithReceiverErrorException(exprType.typeId, expr.source)
        }
        return exprType
    }
}
