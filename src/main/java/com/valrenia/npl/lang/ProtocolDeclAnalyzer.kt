package com.valrenia.npl.lang

/**
 * Analyzes a protocol declaration by registering its derived enum types in the enclosing scope and
 * then building a ProtocolType from the declaration's parties, states, parameters, properties,
 * actions and functions.
 */
class ProtocolDeclAnalyzer(
    analyzer: Analyzer,
) : TypeDeclarationAnalyzer<ProtocolDecl>(analyzer) {
    /**
     * Derived types must be defined in the outer scope before computeType runs, because
     * computeType looks each one up by simpleName and throws IllegalStateException when it is
     * missing.
     */
    override fun visit(
        scope: MutableScope,
        node: ASTNode,
    ) {
        val decl = node as ProtocolDecl
        decl.identifier.metaTypeRef
            ?.derivedTypes
            ?.forEach { derivedTypeRef ->
                derivedTypeRef.metaTypeRef.actualType = deriveAndRegisterType(scope, decl, derivedTypeRef).actualType
            }
        super.visit(scope, node)
    }

    /**
     * Builds a meta type for one derived type, defines it in the outer scope under its simpleName
     * and returns it so the caller can copy its actualType onto the declaration's reference.
     */
    private fun deriveAndRegisterType(
        scope: MutableScope,
        decl: ProtocolDecl,
        derivedType: DerivedType,
    ): MetaTypeRef {
        // Only localNames listed in ProtocolType.DerivedTypeId can be derived. Any other name
        // fails here, before the scope is touched, so the exhaustive when below never sees an
        // unknown value.
        check(derivedType.derivedTypeId in ProtocolType.DerivedTypeId.values()) {
            "Derivation of type '${derivedType.derivedTypeId.simpleName}' not implemented."
        }
        val typeId = derivedType.simpleName
        val qualifiedTypeId = analyzer.tagger(scope.qualifiedName(typeId))
        // Both enums share the same qualified TypeId and list names in declaration order; the when
        // below keeps only the one matching derivedTypeId.
        val partyTypeEnum = EnumType(TypeId.parse(qualifiedTypeId), decl.parties.map { it.name })
        val statesTypeEnum = EnumType(TypeId.parse(qualifiedTypeId), decl.states.map { it.identifier.name })
        val metaTypeRef =
            DirectMetaTypeRef(qualifiedTypeId, UnknownType).also {
                it.actualType =
                    when (derivedType.derivedTypeId) {
                        ProtocolType.DerivedTypeId.PartyId -> MetaType(partyTypeEnum)
                        ProtocolType.DerivedTypeId.States -> MetaType(statesTypeEnum)
                    }
            }
        // Defined with isConstant = false under the simple name, which is the same key computeType
        // later passes to scope.lookup.
        scope.define(
            typeId,
            metaTypeRef,
            decl.source,
            TypeTraits(isConstant = false),
        )
        return metaTypeRef
    }

    /**
     * Works in a fixed order: derived members, states and built-in members, parties, var
     * parameters, locals, actions, functions, then constructor parameters in a nested scope. Each
     * step's names are in localScope before later steps are visited.
     */
    override fun computeType(
        scope: MutableScope,
        decl: ProtocolDecl,
    ): Type {
        // The tagged qualified name is the prefix for the states TypeId and the deferred contexts,
        // so "P" gives "P#states" and "P/init".
        val protocolName = analyzer.tagger(scope.qualifiedName(decl.identifier.name))
        val localScope =
            MutableScope(
                ProtocolContext(decl.identifier.name, decl.identifier.metaTypeRef?.instance()),
                outer = scope,
            )
        // Each derived type is copied from the outer scope into localScope under its derivedTypeId
        // name as a constant, and also becomes a public field.
        val derivedMembers =
            decl.identifier.metaTypeRef?.derivedTypes?.map { derivedTypeRef ->
                val derivedType =
                    scope.lookup(derivedTypeRef.simpleName)?.type
                        ?: throw IllegalStateException("Missing derived type '${derivedTypeRef.simpleName}'.")
                localScope.define(
                    derivedTypeRef.derivedTypeId.simpleName,
                    derivedType,
                    decl.source,
                    TypeTraits(isConstant = true),
                )
                Member(derivedTypeRef.derivedTypeId.simpleName, derivedType, `public` = true)
            } ?: emptyList()

        // States are visited before the StateValue list is built, and the list keeps declaration
        // order and each state's modifier.
        decl.states.forEach { analyzer.visit(localScope, it) }
        val states = decl.states.map { StateValue(it.identifier.name, it.modifier) }
        val statesType = StatesType(TypeId.parse("$protocolName#states"), states).typeInstanceRef()
        localScope.define("states", statesType, decl.source, TypeTraits(isConstant = true))
        localScope.define("currentState", TypeRef.stateValue, decl.source, TypeTraits(isConstant = true))
        localScope.define(ProtocolType.observersMember.name, ProtocolType.observersMember.type, decl.source, TypeTraits(isConstant = true))

        decl.parties.forEach { localScope.define(it.name, TypeRef.partyValue, it.source, TypeTraits(isConstant = true)) }

        // Parameters marked var become fields and are typed in localScope now; the others are
        // typed later in constructorScope, after actions and functions are defined.
        val (varParams, constructorParams) = decl.parameters.partition { it.typedIdentifier.hasVar }

        varParams.forEach {
            analyzer.visit(localScope, it.typedIdentifier)
            it.type = it.typedIdentifier.type
        }

        decl.locals.forEach {
            analyzer.visit(localScope, it.bind.typedIdentifier)
            val type = it.bind.typedIdentifier.type
            it.bind.type = type
            it.type = type

            // Only a public property whose type is still an AutoTypeRef after its visit triggers
            // the warning; private ones never do.
            if (!it.bind.typedIdentifier.hasPrivate && type is AutoTypeRef) {
                analyzer.addWarning(
                    UntypedPublicProtocolPropertyWarningException(
                        it.bind.identifier.name,
                        it.source,
                    ),
                )
            }
        }

        // Each action gets a placeholder meta type with UnknownType, defined and node-registered
        // before its own visit, so the action's name and earlier actions resolve during the visit,
        // but functions are not yet defined.
        decl.actions.forEach {
            val memberName = analyzer.tagger(localScope.qualifiedName(it.identifier.name))
            val localMetaTypeRef = DirectMetaTypeRef(memberName, UnknownType)
            it.identifier.metaTypeRef = localMetaTypeRef
            localScope.define(it.identifier.name, localMetaTypeRef, it.source, TypeTraits(isConstant = true))
            localScope.defineNode(it.identifier.name, it)
            analyzer.visit(localScope, it)
        }

        // Same sequence as for actions; every action is already in scope when any function is
        // visited.
        decl.functions.forEach {
            val memberName = analyzer.tagger(localScope.qualifiedName(it.identifier.name))
            val localMetaTypeRef = DirectMetaTypeRef(memberName, UnknownType)
            it.identifier.metaTypeRef = localMetaTypeRef
            localScope.define(it.identifier.name, localMetaTypeRef, it.source, TypeTraits(isConstant = true))
            localScope.defineNode(it.identifier.name, it)
            analyzer.visit(localScope, it)
        }

        // Nested in localScope, so constructor parameters and later init or property expressions
        // can see every protocol member.
        val constructorScope = MutableScope(ConstructorContext, localScope)

        constructorParams.forEach {
            analyzer.visit(constructorScope, it.typedIdentifier)
            // Unlike var parameters, the type is taken from constructorScope.typeOf rather than
            // the typed identifier.
            it.type = constructorScope.typeOf(it.typedIdentifier)
        }

        val currentStateMember = Member("currentState", TypeRef.stateValue, `public` = true)
        val statesMember = Member("states", statesType, `public` = true)

        // Fields are ordered as currentState, states, derived members, locals, then var
        // parameters; the parameter list keeps every parameter in declaration order, none
        // optional.
        val type =
            ProtocolType(
                TypeId.parse(protocolName),
                decl.parties.map { it.name },
                decl.parameters.map {
                    Parameter(
                        it.typedIdentifier.name,
                        it.type.asTypeInstanceRef(),
                        optional = false,
                    )
                },
                fields =
                    listOf(currentStateMember, statesMember) +
                        derivedMembers +
                        (decl.locals.map { it.bind } + decl.parameters.filter { it.typedIdentifier.hasVar }).map {
                            Member(
                                it.typedIdentifier.name,
                                it.type,
                                `public` = !it.typedIdentifier.hasPrivate,
                            )
                        },
                actions =
                    decl.actions.map {
                        // The type recorded in localScope for the action node is cast to
                        // MetaTypeRef and fails with ClassCastException if it is anything else.
                        val type = localScope.typeOf(it)
                        Action(it.identifier.name, type as MetaTypeRef, it.annotations())
                    },
                methods =
                    decl.functions.map {
                        val type = localScope.typeOf(it)
                        Method(it.identifier.name, type as MetaTypeRef)
                    },
                states = statesType,
                annotations = decl.annotations(),
            )

        // "this" is defined only after the type is built and only when the declaration has a meta
        // type reference.
        decl.identifier.metaTypeRef?.let { metaTypeRef ->
            localScope.define("this", metaTypeRef.instance(), decl.source)
        }

        // The closure captures both scopes and the state list so the remaining checks run when the
        // analyzer processes its thunks, after computeType has returned.
        analyzer.addThunk(
            ProtocolDeclAnalyzerComputeTypeClosure10(states, decl, this, protocolName, constructorScope, localScope),
        )

        return MetaType(type)
    }

    /**
     * Retries itself as a deferred visit while the init expression still holds unknown functional
     * references, reusing the same arguments each time.
     */
    internal fun visitInit(
        init: Expr,
        protocolName: String,
        constructorScope: MutableScope,
    ) {
        val context = DeferredContext("$protocolName/init", init.source)
        if (containsUnknownFunctionalRefs("$protocolName/init", init, constructorScope)) {
            analyzer.addDeferredVisit(context) {
                visitInit(init, protocolName, constructorScope)
            }
        } else {
            analyzer.visit(constructorScope, init)
        }
    }

    /**
     * Uses the same retry pattern as visitInit, keyed by the property name, and only infers types
     * once the expression can be visited.
     */
    internal fun visitLocal(
        propertyDecl: PropertyDecl,
        decl: ProtocolDecl,
        protocolName: String,
        constructorScope: MutableScope,
        localScope: MutableScope,
    ) {
        val context = DeferredContext("$protocolName/${propertyDecl.identifier.name}", propertyDecl.expr.source)
        if (containsUnknownFunctionalRefs("$protocolName/${propertyDecl.identifier.name}", propertyDecl.expr, constructorScope)) {
            analyzer.addDeferredVisit(context) {
                visitLocal(propertyDecl, decl, protocolName, constructorScope, localScope)
            }
        } else {
            analyzer.visit(constructorScope, propertyDecl.expr)
            val typedIdentifier = propertyDecl.bind.typedIdentifier
            val actualType = constructorScope.typeOf(propertyDecl.expr)
            // declaredType is read after inferType so the thunk receives whatever
            // typedIdentifier.type holds once inference has run.
            inferType(typedIdentifier.type, actualType)
            val declaredType = typedIdentifier.type
            analyzer.addThunk(
                ProtocolDeclAnalyzerVisitLocalClosure2(
                    declaredType,
                    actualType,
                    decl,
                    this,
                    localScope,
                    typedIdentifier,
                    propertyDecl,
                ),
            )
        }
    }

    /**
     * The functional-type check runs first, so a parameter that contains both a function and a
     * party type reports only the functional error.
     */
    internal fun verifyConstructorParameterConstraints(
        decl: ProtocolDecl,
        it: ConstructorParameterDecl,
    ) {
        if (containsType(it.type, FunctionalTypeRef::class, FunctionType::class, decl.source)) {
            throw ProtocolFieldContainsFunctionalErrorException(
                decl.identifier.name,
                it.typedIdentifier.name,
                it.typedIdentifier.typeExpr.source,
            )
        }

        if (containsType(it.type, containsType = PartyType::class, sourceInfo = decl.source)) {
            throw FieldOrArgumentContainsPartyErrorException(it.typedIdentifier.name, it.typedIdentifier.typeExpr.source)
        }
    }
}
