/*
 * Types a lambda expression: builds a function type from the declared parameters and return type,
 * analyzes the body in a child scope marked as a lambda, then checks the body's result against the
 * return type or infers it from that result. The body scope starts from the enclosing scope's
 * flow, so casts already known outside still hold inside.
 */
package com.valrenia.npl.lang

class LambdaExprAnalyzer(analyzer: Analyzer) : ExpressionAnalyzer<LambdaExpr>(analyzer) {
    override fun computeType(scope: MutableScope, expr: LambdaExpr): TypeRef {
        expr.body.resultIsConsumed = true
        val name = analyzer.genLambdaName()
        val qualifiedName = analyzer.qualifiedName(scope, name)
        // Parameter types are resolved in the enclosing scope.
        val parameters = expr.parameters.map { Parameter(it.name, scope.typeOf(it.typeExpr).asTypeInstanceRef()) }
        val returns = scope.typeOf(expr.returnType)
        val lambdaType = FunctionType(qualifiedName, parameters, returns.asTypeInstanceRef())
        expr.scope = scope
        val bodyScope =
            MutableScope(BodyContext(returns), scope, capturing = true, capturedLexicals = expr.capturedLexicals)
        bodyScope.flow = scope.flow
        expr.parameters.forEach { analyzer.visit(bodyScope, it) }
        analyzer.visit(bodyScope, expr.body)
        // A lambda, so the flag is read from the body each time it is asked.
        lambdaType.producesSideEffects = { expr.body.producesSideEffects }
        val bodyType = bodyScope.typeOf(expr.body)
        val bodyReturns = bodyScope.flow.alwaysReturns
        // The deprecation warning is registered from within a thunk, so it runs in a later pass.
        analyzer.addThunk {
            analyzer.addThunk {
                if (returns.resolved != UnitType && !bodyReturns && expr.body is BlockExpr) {
                    analyzer.addWarning(
                        DeprecationWarningException(
                            expr.source,
                            "Optional lambda return for non-unit value",
                        ),
                    )
                }
            }
        }
        // A body that always returns gives no trailing value to infer from.
        if (!bodyReturns) {
            inferType(returns, bodyType)
        }
        if (returns != TypeRef.unitValue) {
            if (bodyType == TypeRef.unitValue) {
                // A unit body is an error unless the return type is left to inference.
                if (!bodyReturns && returns !is AutoTypeRef) {
                    throw MissingReturnErrorException(expr.source)
                }
                if (bodyReturns && expr.body is BlockExpr) {
                    val lastUpdate = expr.body.updates.lastOrNull { it.scope?.flow?.alwaysReturns == true }

                    // A block whose last always-returning update is a for statement still counts
                    // as missing a return.
                    if (lastUpdate is ForStmt) throw MissingReturnErrorException(expr.source)
                }
            } else if (returns is AutoTypeRef && bodyType is UnacceptableTypeRef) {
                inferType(returns, TypeRef.unitValue)
            } else if (!returns.accepts(bodyType)) {
                throw UnexpectedReturnTypeErrorException(bodyType.toDisplayString(), returns.toDisplayString(), expr.source)
            }
        }
        if (returns !is AutoTypeRef) {
            // For a block, the effective type is that of a trailing return statement, else unit.
            val properBodyType = (expr.body as? BlockExpr)?.let {
                (it.updates.lastOrNull() as? ReturnStmt)?.type ?: TypeRef.unitValue
            } ?: expr.body.type
            analyzer.updateFunctionalTypeProducesSideEffects(returns, properBodyType)
        }
        if (bodyScope.findEnclosingProtocolScope() != null) {
            // Inside a protocol, the lambda also captures this.
            expr.capturedLexicals.add("this")
        }
        return lambdaType.typeInstanceRef()
    }
}
