/*
 * Type-checks call expressions and computes each call's result type. The callee is classified as a
 * member access, a bare identifier or any other expression. Identifier callees are further split
 * by what their type resolves to: an identifier type, a struct constructor, a non-vararg function,
 * or anything else handled positionally. Generic parameters are inferred with GenericsMatcher, and
 * the resulting substitutor turns the callee type into a concrete one, recording inferred type
 * arguments on the expression. Along the way the analyzer sets hasSideEffects and
 * producesSideEffects on the call, reorders named arguments into parameter order, and reports
 * every failure by throwing an exception carrying source info.
 */
package com.valrenia.npl.lang

class InvokeExprAnalyzer(analyzer: Analyzer) :
    ExpressionAnalyzer<InvokeExpr>(analyzer) {
    /**
     * Only the argument expressions are children, in their current order; the callee and the
     * explicit type arguments are not included.
     */
    override fun childrenExpr(expr: InvokeExpr): List<Expr> {
        return expr.optionallyNamedArguments.map { it.second }
    }

    override fun computeType(scope: MutableScope, expr: InvokeExpr): TypeRef {
        // Type arguments are visited first so that their types are already set when
        // applyTypeArgumentsIfPresent reads them in every branch below.
        expr.typeArguments.forEach { analyzer.visit(scope, it) }

        val resolved = when (expr.callee) {

            is MemberExpr -> {
                // Receives the single argument expression, or null when the call has zero or
                // several arguments, since singleOrNull yields null in both cases.
                verifyInitializedVariable(expr.optionallyNamedArguments.map { it.second }.singleOrNull(), expr.scope)
                analyzer.visit(scope, expr.callee)
                // hasSideEffects stays false unless the callee type is a function, the receiver is
                // not itself a call, and the field is not marked as an operator.
                expr.hasSideEffects = false

                val calleeAsMember = expr.callee
                val namedArguments = expr.optionallyNamedArguments
                // Receiver source and type travel together so that
                // runFunctionReceiverTypeInference can bind the callee's receiver type parameters
                // from the actual receiver.
                val accessCaller = calleeAsMember.receiver.source to calleeAsMember.receiver.type
                // Only whether this is null is used: a receiver that is itself an invocation keeps
                // hasSideEffects false.
                val functionType = (calleeAsMember.receiver as? InvokeExpr)
                val fn = functionCall(expr.callee.type)
                if (fn != null && functionType == null && !calleeAsMember.field.typeTraits.isOperator) {
                    expr.hasSideEffects = true
                }

                // Non-vararg functions take the named-argument path; vararg functions and callee
                // types that are not functions fall through to positional checking in
                // visitMemberCalleeInvokeExpr.
                if (fn != null && !fn.isVararg) {
                    checkMemberAccess(expr, calleeAsMember)
                    // Maps each optionally named argument to a parameter name; computeFunctionType
                    // then infers generics from these pairs by parameter name.
                    val functionArguments = checkAndResolveArgs(
                        expr.source,
                        namedArguments,
                        fn.parameters,
                        fn.isVararg
                    )
                    // The cast holds only if substitution keeps the callee a FunctionType; the
                    // substituted result type is what this branch returns.
                    val t = computeFunctionType(expr, functionArguments, accessCaller).resolved as FunctionType
                    checkArgTypes(
                        InvokeExprAnalyzerComputeTypeResultResultClosure1x1(t),
                        functionArguments, t.name, expr.source, calleeAsMember.field.typeTraits.isOperator
                    )
                    // Reordering runs after the type checks, and the parameter names are passed in
                    // declaration order, so the stored argument list follows the parameter
                    // declaration order.
                    expr.optionallyNamedArguments =
                        reorderNamedArgs(expr.optionallyNamedArguments, fn.parameters.map { it.name })
                    t.result
                } else {
                    visitMemberCalleeInvokeExpr(expr, accessCaller, computeTypeArguments(expr, scope), calleeAsMember)
                }
            }

            is Identifier -> {
                // The callee is visited only when its name is found in scope; otherwise its type
                // must already have been assigned.
                if (scope.lookup(expr.callee.name) != null) {
                    analyzer.visit(scope, expr.callee)
                }

                // All three probes read the same callee type, and the if-chain below tests them in
                // this order, so a type matching several is treated as the first one that applies.
                val identifierCreation = identifierCreation(expr.callee.type)
                val structCreation = structCreation(expr.callee.type)
                val functionCall = functionCall(expr.callee.type)

                if (identifierCreation != null) {
                    expr.hasSideEffects = false
                    // An identifier creation yields the callee type itself; if it resolves to
                    // IdentifierType, checkInvokeExprArguments rejects any argument with an arity
                    // error expecting exactly zero.
                    val id = computeIdentifierType(expr)
                    checkInvokeExprArguments(expr, computeTypeArguments(expr, scope), id)
                    id

                } else if (structCreation != null) {
                    expr.hasSideEffects = false
                    // Arguments are resolved against the struct's member names; any member left
                    // without a value makes checkAndResolveStructArgs throw.
                    val t = checkAndResolveStructArgs(expr, structCreation.memberNames())
                    val id = computeStructType(expr, t)
                    checkStructArgTypes(id.resolved as StructType, t)
                    id

                } else if (functionCall != null && !functionCall.isVararg) {
                    // Calls to free functions are always marked as having side effects, unlike
                    // struct and identifier creation.
                    expr.hasSideEffects = true
                    val namedArguments = expr.optionallyNamedArguments
                    val functionArguments = checkAndResolveArgs(
                        expr.source,
                        namedArguments,
                        functionCall.parameters,
                        functionCall.isVararg
                    )
                    // The receiver is the current scope's `this`, and only when the callee's
                    // function type declares a receiver.
                    val id = computeFunctionType(expr, functionArguments, computeTypeFunctionReceiver(scope, expr))
                    visitFunctionContext(id, expr.callee)
                    val t = id.resolved as FunctionType
                    checkArgTypes(
                        InvokeExprAnalyzerComputeTypeResultResultClosure2x1(t),
                        functionArguments, t.name, expr.source
                    )
                    expr.optionallyNamedArguments =
                        reorderNamedArgs(expr.optionallyNamedArguments, functionCall.parameters.map { it.name })
                    t.result

                } else {
                    // This fallback covers vararg functions and callee types that none of the
                    // three probes recognised; arguments are matched by position only.
                    expr.hasSideEffects = true
                    val arguments = computeTypeArguments(expr, scope)
                    val id = computeConcreteType(
                        expr.callee,
                        expr.callee,
                        computeTypeFunctionReceiver(scope, expr),
                        arguments,
                        expr
                    )
                    visitFunctionContext(id, expr.callee)
                    // Positional matching has no parameter-name mapping, so any named argument is
                    // a syntax error on this path.
                    computeFunctionTypeForbidNamedArguments(expr)
                    checkInvokeExprArguments(expr, arguments, id)
                }
            }

            else -> {
                // Any other callee expression kind is visited, never marked as having side
                // effects, and checked positionally with the explicit type arguments recorded as
                // given.
                analyzer.visit(scope, expr.callee)
                expr.hasSideEffects = false
                computeFunctionTypeForbidNamedArguments(expr)
                expr.actualArgumentsType = expr.typeArguments.map { it.type.asTypeInstanceRef() }
                checkInvokeExprArguments(expr, computeTypeArguments(expr, scope), expr.callee.type)
            }
        }

        // When producesSideEffects comes out false now, a thunk recomputes it later, so that
        // effects of the callee or arguments known only after further analysis can still turn it
        // true.
        if (!updateExprProducesSideEffects(expr, scope)) {
            analyzer.addThunk { updateExprProducesSideEffects(expr, scope) }
        }

        return resolved
    }

    /**
     * True when the scope reports side effects for any argument or for the callee; the value is
     * stored on the expression as well as returned.
     */
    private fun updateExprProducesSideEffects(expr: InvokeExpr, scope: Scope): Boolean {
        expr.producesSideEffects =
            expr.optionallyNamedArguments.any { scope.producesSideEffects(it.second) } || scope.producesSideEffects(
                expr.callee
            )
        return expr.producesSideEffects
    }

    /**
     * Only function types carry annotations here; other callee types produce no warnings.
     */
    private fun scanFunctionAnnotations(callee: Expr, expr: InvokeExpr) {
        val id = callee.type.asTypeInstanceRef().resolved
        if (id is FunctionType) {
            Annotations.generateWarnings(analyzer, id.annotations, expr.source, id.typeId)
        }
    }

    /**
     * Applies only to protocol-typed receivers other than `this` calling a method outside
     * publicFunctions. With PUBLIC_METHODS set, the last protocol method with that name supplies
     * the callee type and the field gets TypeTraits(true); if no method matches,
     * NoSuchMethodErrorException is thrown. Without the flag the call is rejected outright.
     */
    private fun checkMemberAccess(expr: InvokeExpr, calleeAsMember: MemberExpr) {
        val id = calleeAsMember.field
        val rType = calleeAsMember.receiver.type.resolved

        if (rType is ProtocolType &&
            calleeAsMember.receiver !is ThisExpr &&
            !publicFunctions.contains(calleeAsMember.field.name)
        ) {
            if (analyzer.context.configuration.test(CompilerFlag.PUBLIC_METHODS)) {
                rType.methods
                    .lastOrNull { it.name == id.name }
                    ?.type
                    ?.let {
                        calleeAsMember.type = it
                        id.typeTraits = TypeTraits(true)
                    } ?: throw NoSuchMethodErrorException(id.name, rType.name, expr.source)
            } else {
                throw IllegalProtocolFunctionCallErrorException(expr.source)
            }
        }
    }

    /**
     * Positional path for member calls: generics are inferred by argument position, and a callee
     * that does not resolve to a function is reported as not callable.
     */
    private fun visitMemberCalleeInvokeExpr(
        expr: InvokeExpr,
        accessCaller: Pair<SourceInfo, TypeRef>?,
        arguments: List<Pair<SourceInfo, TypeRef>>,
        calleeAsMember: MemberExpr
    ): TypeRef {
        checkMemberAccess(expr, calleeAsMember)
        val calleeType = computeConcreteType(calleeAsMember, calleeAsMember.field, accessCaller, arguments, expr).resolved
        if (calleeType is FunctionType) {
            checkArguments(expr.source, calleeType, arguments, calleeAsMember.field.typeTraits.isOperator)
            return calleeType.result
        } else {
            throw NotAFunctionErrorException(calleeType.toDisplayString(), expr.source)
        }
    }

    /**
     * Names are dropped; each argument becomes its source paired with the type the scope reports
     * for it.
     */
    private fun computeTypeArguments(expr: InvokeExpr, scope: MutableScope) =
        expr.optionallyNamedArguments.map {
            it.second.source to scope.typeOf(it.second)
        }

    private fun computeTypeFunctionReceiver(scope: MutableScope, expr: InvokeExpr): Pair<SourceInfo, TypeRef>? {
        // The receiver's type is whatever the scope reports for the identifier `this`, looked up
        // only when the callee's function type has a receiver.
        return if ((expr.callee.type.resolved as? FunctionType)?.receiver != null) {
            expr.callee.source to scope.typeOf(Identifier("this"))
        } else {
            null
        }
    }

    private fun computeFunctionTypeForbidNamedArguments(expr: InvokeExpr) {
        // A non-null first component means the argument was written with a name.
        if (!expr.optionallyNamedArguments.all { it.first == null }) {
            throw SyntaxErrorException("Named arguments not supported.", expr.source)
        }
    }

    /**
     * Dispatches on the resolved callee type. A union takes exactly one argument accepted by one
     * of its flattened members and yields the union itself. For example, a two-member union called
     * with two arguments fails arity with expected 1..1. A function yields its result type, a
     * symbol yields itself after argument checks, and an identifier type accepts no arguments.
     */
    private fun checkInvokeExprArguments(
        expr: InvokeExpr,
        arguments: List<Pair<SourceInfo, TypeRef>>,
        t: TypeRef
    ): TypeRef {
        val tid = t.resolved
        return when (tid) {
            is UnionType -> {
                if (arguments.size != 1) {
                    throw ArgumentArityErrorException(arguments.size, 1, 1, tid.name, expr.source)
                }
                if (tid.flattened.none { it.accepts(arguments[0].second) }) {
                    throw ArgumentTypeErrorException(
                        arguments[0].second.toDisplayString(),
                        tid.flattened.joinToString(", ", transform = InvokeExprAnalyzerCheckInvokeExprArgumentsClosure2),
                        arguments[0].first
                    )
                }
                t
            }
            is FunctionType -> {
                checkArguments(expr.source, tid, arguments)
                tid.result
            }
            is SymbolType -> {
                checkArguments(expr.source, tid, arguments)
                t
            }
            is IdentifierType -> {
                if (arguments.isNotEmpty()) {
                    throw ArgumentArityErrorException(arguments.size, 0, 0, tid.name, expr.source)
                }
                t
            }
            else -> {
                throw NotAFunctionErrorException(tid.toDisplayString(), expr.source)
            }
        }
    }

    private fun visitFunctionContext(t: TypeRef, expr: Identifier) {
        val id = t.resolved
        // An unresolved callee type becomes an unknown-name error here, before any argument is
        // examined.
        if (id is UnknownType) {
            throw UnknownErrorException(expr.name, expr.source)
        }

        if (id is FunctionType) {
            // Only isMember is recomputed, from whether the function has a receiver; the builtin
            // and shadowing traits are copied unchanged.
            expr.typeTraits = TypeTraits(
                isMember = id.receiver != null,
                isBuiltin = expr.typeTraits.isBuiltin,
                canBeShadowed = expr.typeTraits.canBeShadowed
            )
        }
    }

    /**
     * Infers generics positionally: zip stops at the shorter list, so surplus arguments or
     * parameters are not matched here, and arity is left to the later checkArguments call.
     */
    private fun computeConcreteType(
        calleeExpr: Expr,
        identifierExpr: Identifier,
        accessCaller: Pair<SourceInfo, TypeRef>?,
        arguments: List<Pair<SourceInfo, TypeRef>>,
        e: InvokeExpr
    ): TypeRef {
        val calleeType = applyTypeArgumentsIfPresent(e)
        val calleeId = calleeType.resolved
        scanFunctionAnnotations(calleeExpr, e)
        return if (calleeId is FunctionType) {
            val inferator = GenericsMatcher()
            // The receiver is unified before the arguments, so bindings taken from the receiver
            // constrain how arguments match.
            runFunctionReceiverTypeInference(inferator, calleeId, accessCaller, e.source)
            // match each argument against the type of its parameter
            arguments.zip(calleeId.parameters).forEach { (arg, param) ->
                if (!inferator.typeMatch(param.type, arg.second.asTypeInstanceRef())) {
                    computeConcreteTypeTypeCompatibilityError(
                        identifierExpr,
                        calleeId,
                        arguments,
                        calleeExpr,
                        arg.second,
                        param.type,
                        arg.first
                    )
                }
            }
            // The substitutor fixes the inferred type arguments, and the overload below applies
            // them to the whole callee type.
            val substitutor = inferator.substitutor()
            computeConcreteType(
                substitutor, e, calleeType, calleeId.typeParameters
            )
        } else {
            calleeType
        }
    }

    /**
     * Three cases. With no explicit type arguments, the callee type is used as is. When the callee
     * accepts type parameters, is a DirectMetaTypeRef and the counts match, they are substituted
     * positionally and recorded. Anything else is an arity error: a callee with two type
     * parameters given one reports 1 against 2, and a non-generic callee reports an expected count
     * of 0.
     */
    private fun applyTypeArgumentsIfPresent(e: InvokeExpr): TypeRef {
        val calleeType = e.callee.type
        val calleeId = calleeType.asTypeInstanceRef(e.callee.source).resolved
        val typeArguments = e.typeArguments.map { it.type.asTypeInstanceRef() }
        return when {
            typeArguments.isEmpty() -> calleeType.asTypeInstanceRef(e.callee.source)
            calleeId is AcceptsTypeParameters &&
                calleeType is DirectMetaTypeRef &&
                typeArguments.size == calleeId.typeParameters.size -> {
                e.actualArgumentsType = typeArguments
                calleeType.positionalSubstitute(typeArguments).instance()
            }
            else -> throw TypeArgumentArityErrorException(typeArguments.size, (calleeId as? AcceptsTypeParameters)?.typeParameters?.size ?: 0, null, e.source)
        }
    }

    private fun runStructTypeInference(
        args: List<Pair<String, Expr>>,
        calleeType: TypeRef
    ): GenericSubstitutor {
        val inferator = GenericsMatcher()
        val st = calleeType.resolved as StructType
        // Members are keyed by name; a name missing from the map is reported as an internal error,
        // because checkAndResolveStructArgs has already validated the names.
        val memberMap = st.members.associateBy { it.name }
        args.forEach { (memberName, memberExpr) ->
            val member = memberMap[memberName]
                ?: throw IllegalStateException("Unresolved argument '$memberName'.")
            // A field value whose type cannot be unified with the member type, given bindings made
            // so far, fails at that value's source.
            if (!inferator.typeMatch(member.type, memberExpr.type.asTypeInstanceRef())) {
                throw TypeCompatibilityErrorException(
                    memberExpr.type.toDisplayString(),
                    member.type.toDisplayString(),
                    memberExpr.source
                )
            }
        }
        return inferator.substitutor()
    }

    private fun runFunctionReceiverTypeInference(
        inferator: GenericsMatcher,
        calleeId: FunctionType,
        accessCaller: Pair<SourceInfo, TypeRef>?,
        source: SourceInfo
    ) {
        // unify the receiver type
        if (accessCaller != null && calleeId.receiver != null) {
            // The receiver is reduced before matching, so type arguments already applied to the
            // receiver type take part in unification.
            val accessCallerType = accessCaller.second.resolved
            val receiver = calleeId.receiver!!

            inferator.typeMatch(
                receiver, reduce(accessCallerType, source).asTypeInstanceRef()
            )
            // unify the types generated by the protocol
            if (accessCallerType is ProtocolType && receiver is GenericTypeRef) {
                // For a protocol receiver, each derived type is tied to a type parameter whose
                // identifier is derived from the receiver's typeId, letting calls bind types the
                // protocol generates.
                accessCallerType.derivedTypesOrThrow().forEach { (identifier, typeWithGenerics) ->
                    val protocolGenericType = GenericTypeRef(
                        TypeParameter(identifier.derivedFrom(receiver.typeId))
                    )
                    inferator.typeMatch(protocolGenericType, typeWithGenerics.typeInstanceRef())
                }
            }
        }
    }

    /**
     * Recursively substitutes type parameters within a type.
     */
    // Substituting type parameters with their actual type arguments if partially or fully generic
    private fun reduce(type: Type, srcInfo: SourceInfo): TypeRef {
        // Unions and structs carrying type arguments are rebuilt as references that keep those
        // arguments, so their type parameters can be paired with them below.
        val t = if ((type is UnionType || type is StructType) && type.typeArguments.isNotEmpty()) {
            TypeRef.typeRefOf(type.name, type, emptyList(), type.typeArguments)
        } else {
            type.typeInstanceRef()
        }
        val typeParams = (t as? DirectMetaTypeRef)?.typeParameters
        // Each type parameter is matched to its reduced argument, recursing through nested
        // arguments. For example, a struct with parameter T and argument List<Int> binds T to the
        // reduced List<Int>. Types without parameters end the recursion.
        return if (!typeParams.isNullOrEmpty()) {
            val genericInferator = GenericsMatcher()
            typeParams.zip(type.typeArguments).forEach { (param, typeArg) ->
                val ref = GenericTypeRef(param)
                val rtArg = typeArg.resolved
                val typeArgRef = reduce(rtArg, srcInfo).let { it as? TypeInstanceRef ?: it.asTypeInstanceRef(srcInfo) }
                genericInferator.typeMatch(ref, typeArgRef)
            }
            val substitutor = genericInferator.substitutor()
            TypeSubstitutionRef(t.instance(srcInfo), substitutor)
        } else {
            t
        }
    }

    private fun runFunctionTypeInference(
        invokeExpr: InvokeExpr,
        args: List<Pair<String, Expr>>,
        calleeId: FunctionType,
        accessCaller: Pair<SourceInfo, TypeRef>?
    ): GenericSubstitutor {
        val inferator = GenericsMatcher()
        // Named arguments are matched by parameter name, so their written order does not affect
        // inference; the receiver is unified first.
        val frMap = calleeId.parameters.associateBy { it.name }
        runFunctionReceiverTypeInference(inferator, calleeId, accessCaller, invokeExpr.source)
        args.forEach { (paramName, argExpr) ->
            val param = frMap[paramName]
                ?: throw IllegalStateException("Unresolved argument '$paramName'.")
            if (!inferator.typeMatch(param.type, argExpr.type.asTypeInstanceRef())) {
                val mi = (invokeExpr.callee as? MemberExpr)?.field
                // An operator callee reports every operand type at once; other calls report the
                // single mismatching argument with expected and actual types.
                throw if (mi?.typeTraits?.isOperator == true) {
                    OperatorOperandCompatibilityErrorException(
                        calleeId.name,
                        args.map { it.second.type.resolved.typeId },
                        invokeExpr.callee.source
                    )
                } else {
                    ArgumentTypeErrorException(
                        argExpr.type.toDisplayString(),
                        param.type.toDisplayString(),
                        argExpr.source
                    )
                }
            }
        }
        return inferator.substitutor()
    }

    private fun computeConcreteType(
        substitutor: GenericSubstitutor,
        e: InvokeExpr,
        calleeType: TypeRef,
        typeParams: List<TypeParameter>
    ): TypeRef {
        // Explicit type arguments, already recorded by applyTypeArgumentsIfPresent, take
        // precedence; only when none were given are the inferred ones stored.
        if (e.actualArgumentsType.isEmpty()) {
            e.actualArgumentsType = substitutor.getInferredTypeArguments(
                typeParams,
                InvokeExprAnalyzerComputeConcreteTypeClosure3(calleeType, e)
            )
        }
        return substitutor.substituteTypeRef(calleeType.asTypeInstanceRef())
    }

    private fun computeConcreteTypeTypeCompatibilityError(
        identifierExpr: Identifier,
        funOrStructType: Type,
        arguments: List<Pair<SourceInfo, TypeRef>>,
        calleeExpr: Expr,
        actual: TypeRef,
        expected: TypeRef,
        source: SourceInfo
    ) {
        // Never returns normally; it picks the exception type by whether the identifier is marked
        // as an operator, and then throws it.
        throw when {
            identifierExpr.typeTraits.isOperator -> OperatorOperandCompatibilityErrorException(
                funOrStructType.name,
                arguments.map { it.second.resolved.typeId },
                calleeExpr.source
            )
            else -> ArgumentTypeErrorException(
                actual.toDisplayString(),
                expected.toDisplayString(),
                source
            )
        }
    }

    private fun computeIdentifierType(
        expr: InvokeExpr
    ): TypeRef =
        expr.callee.type.asTypeInstanceRef(expr.callee.source)

    private fun computeStructType(
        expr: InvokeExpr,
        args: List<Pair<String, Expr>>
    ): TypeRef {
        // Explicit type arguments are applied before inference, so the field values are matched
        // against the already substituted member types.
        val calleeType = applyTypeArgumentsIfPresent(expr)
        val substitutor = runStructTypeInference(args, calleeType)

        return computeConcreteType(
            substitutor, expr, calleeType, (calleeType.resolved as StructType).typeParameters
        )
    }

    private fun computeFunctionType(
        expr: InvokeExpr,
        args: List<Pair<String, Expr>>,
        accessCaller: Pair<SourceInfo, TypeRef>?
    ): TypeRef {
        // The cast assumes the callee is a function, which the Identifier and MemberExpr branches
        // ensure through functionCall before calling.
        val calleeType = applyTypeArgumentsIfPresent(expr)
        val calleeId = calleeType.resolved as FunctionType
        scanFunctionAnnotations(expr.callee, expr)
        val substitutor = runFunctionTypeInference(expr, args, calleeId, accessCaller)

        return computeConcreteType(
            substitutor, expr, calleeType, calleeId.typeParameters
        )
    }

    private fun checkAndResolveStructArgs(expr: InvokeExpr, names: List<String>): List<Pair<String, Expr>> {
        // This overload, keyed by names, pairs each argument with a member name; the check below
        // then looks for members that received no value.
        val checkedOutput = checkAndResolveStructArgs(names, expr.optionallyNamedArguments)

        with(checkedOutput.map { it.first }) {
            (names.filterNot { contains(it) }).let {
                // Only the first missing member is reported. For example, members [x, y] given
                // only x fail with y.
                if (it.isNotEmpty()) throw MissingStructFieldErrorException(it.first(), expr.source)
            }
        }

        return checkedOutput
    }

    companion object {
        /**
         * Protocol methods with these names may be called on any protocol receiver without the
         * PUBLIC_METHODS check.
         */
        private val publicFunctions = listOf("activeState", "allStates", "finalStates", "initialState")
    }
}
