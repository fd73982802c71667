/*
 * Analyzes a function declaration. computeType builds the function's type through a closure run in
 * a TemplateContext scope, and visitBody later checks the body against that type. When the body
 * refers to functional values that are not yet known, visitBody queues itself as a deferred visit
 * with the same scopes instead of visiting. Recursive bodies with an auto return type first go
 * through RecursiveFunctionBodyAnalyzer so that a result type exists. After a completed visit it
 * infers the return type, checks the return paths and type-checks the require clauses.
 */
package com.valrenia.npl.lang

class FunctionDeclAnalyzer(analyzer: Analyzer) : TypeDeclarationAnalyzer<FunctionDecl>(analyzer) {
    /**
     * The only trait set here is whether the declaration appears inside a ProtocolContext.
     */
    override fun typeTraits(scope: MutableScope) = TypeTraits(
        scope.context is ProtocolContext,
    )

    internal fun findGenericDerivedTypeExpressions(
        receiver: GenericTypeRef,
        scope: Scope,
        returnTypeExpr: TypeExpr,
    ): List<String> {
        return collectDerivedTypeExpressions(scope, receiver, returnTypeExpr)
    }

    override fun computeType(
        scope: MutableScope,
        decl: FunctionDecl,
    ): Type {
        // The closure gets this analyzer, the declaration and the scope, and its result becomes
        // the declared function's type.
        return analyzer.withScope(scope, TemplateContext, FunctionDeclAnalyzerComputeTypeClosure(decl, scope, this))
    }

    internal fun visitBody(
        type: FunctionType,
        decl: FunctionDecl,
        childScope: MutableScope,
        bodyScope: MutableScope,
    ) {
        // Native functions have no body, so checkNotNull below is reached only for non-native
        // declarations.
        if (decl.isNative) {
            return
        }

        val returns = type.result
        val deferredContext = DeferredContext(type.name, decl.source)
        // Kept so the flow can be restored after the recursive pre-pass, which visits the same
        // body scope that the real visit uses.
        val originalBodyFlow = bodyScope.flow
        val body = checkNotNull(decl.body)

        // True means the body was visited now. False means visitBody was queued to run again
        // later, so the caller must skip inference and the return checks.
        fun deferOrVisitBody(): Boolean {
            return if (containsUnknownFunctionalRefs(type.name, body, bodyScope)) {
                analyzer.addDeferredVisit(deferredContext) {
                    visitBody(type, decl, childScope, bodyScope)
                }
                false
            } else {
                analyzer.visit(bodyScope, body)
                true
            }
        }

        fun handleBodyVisit(): Boolean {
            return if (isRecursive(type.name, body)) {
                if (containsUnknownFunctionalRefs(type.name, body, bodyScope)) {
                    analyzer.addDeferredVisit(deferredContext) {
                        visitBody(type, decl, childScope, bodyScope)
                    }
                    false
                } else {
                    // The declared return type gives the body its type.
                    if (returns !is AutoTypeRef) {
                        body.type = returns
                    } else {
                        // We have to compute the type on a recursive function.
                        RecursiveFunctionBodyAnalyzer(type, analyzer).visit(bodyScope, body)
                        // Undoes any flow state left by the pre-pass before the real visit.
                        bodyScope.flow = originalBodyFlow
                        // Raised if the result is still unknown after the pre-pass.
                        if (isType(UnknownType::class, returns)) {
                            throw TypeInferenceErrorException(type.name, decl.source)
                        }
                    }
                    deferOrVisitBody()
                }
            } else {
                deferOrVisitBody()
            }
        }

        if (!handleBodyVisit()) {
            return
        }

        // Whether calls produce side effects is judged from the body itself.
        type.producesSideEffects = FunctionDeclAnalyzerVisitBodyClosure(body)
        val inferUsing = extractReturnExprType(body)
        inferType(returns, inferUsing)
        if (returns !is AutoTypeRef) {
            analyzer.updateFunctionalTypeProducesSideEffects(returns, inferUsing)
        }

        val bodyReturns = bodyScope.flow.alwaysReturns
        val isReturnsUnitType = isType(UnitType::class, returns)
        // A Unit result may fall off the end. Any other result must always return, but only block
        // bodies are rejected here.
        if (!isReturnsUnitType && !bodyReturns) {
            // If the function doesn't always return, it must be a block where the final `return` is missing - otherwise
            // the missing return could be provided by the enclosing expression.
            if (body is BlockExpr) {
                throw MissingReturnErrorException(decl.source)
            }
        } else if (!isReturnsUnitType && body is BlockExpr) {
            // Finds the last update in the block whose scope always returns.
            val lastUpdate = body.updates.findLast { it.scope?.flow?.alwaysReturns == true }
            // If the function does return and a loop was involved in computing the return value,
            // it is not statically determined that the return statement was not involved, and we should raise an error
            if (lastUpdate is ForStmt) {
                throw MissingReturnErrorException(decl.source)
            }
        }

        analyzeRequireMessages(decl.requirements)
        // Each requirement is visited in the body scope after the body, and it must accept as
        // Boolean.
        decl.requirements.forEach { (requireExpr) ->
            analyzer.visit(bodyScope, requireExpr)
            if (!BooleanType.accepts(requireExpr.type)) {
                throw ConditionNotBooleanErrorException(requireExpr.source, requireExpr.type.typeId)
            }
        }
    }

    private fun collectDerivedTypeExpressions(
        scope: Scope,
        receiver: GenericTypeRef,
        returnTypeExpr: TypeExpr,
    ): List<String> {
        // Returns the local type ids of derived expressions whose outer identifier resolves to the
        // receiver. For example, a function type returning such a derived type, with one more such
        // derived parameter, yields two ids. Only parameters that are themselves DerivedTypeExpr
        // are followed.
        return when (returnTypeExpr) {
            is DerivedTypeExpr ->
                if (scope.typeOf(returnTypeExpr.outerIdentifier) == receiver) {
                    listOf(returnTypeExpr.localTypeId())
                } else {
                    listOf()
                }
            is SimpleTypeExpr ->
                (
                    returnTypeExpr.parameters
                        .filterIsInstance<DerivedTypeExpr>()
                        .map { collectDerivedTypeExpressions(scope, receiver, it) }
                        .flatten()
                )
            is FunctionTypeExpr ->
                collectDerivedTypeExpressions(scope, receiver, returnTypeExpr.returnType) +
                    (
                        returnTypeExpr.parameters
                            .filterIsInstance<DerivedTypeExpr>()
                            .map { collectDerivedTypeExpressions(scope, receiver, it) }
                            .flatten()
                    )
            is AutoTypeExpr -> listOf()
        }
    }
}
