/*
 * Builds the type of an action declaration and registers the checks that must wait until later in
 * analysis. computeType resolves the declared return type, or unit if there is none, and defines
 * the action in the scope. It then opens a child scope with an ActionContext, where it binds or
 * checks the parties and types the parameters. Thunks handed to the analyzer check states,
 * parties, API restrictions and time constraints, then queue a closure that gets the action type
 * and child scope. visitBody analyzes the updates, deferring itself while functional references
 * are unknown, and enforces returns for non-unit actions.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.lang.runtime.builtins.Builtins

class ActionDeclAnalyzer(analyzer: Analyzer) : TypeDeclarationAnalyzer<ActionDecl>(analyzer) {
    override fun typeTraits(scope: MutableScope) = TypeTraits()

    override fun computeType(scope: MutableScope, decl: ActionDecl): Type {
        val name = decl.identifier.name
        // Unit is used when no return type is written or when visiting it yields no type. The same
        // returnTypeRef feeds both ActionType and the ActionContext.
        val returnTypeRef = decl.returnType?.let {
            analyzer.visit(scope, it)
            scope.typeOf(it) ?: TypeRef.unitValue
        } ?: TypeRef.unitValue

        // The party names and external flags are parallel lists, so index i describes the same
        // party. Parameters start empty and are filled in the child scope below.
        val actionType = ActionType(
            TypeId.parse(analyzer.tagger(scope.qualifiedName(name))),
            decl.parties.map { it.party.name },
            decl.parties.map { it is ExternalParty },
            decl.isUnanimous,
            listOf(),
            returnTypeRef.asTypeInstanceRef(),
        )

        scope.defineNode(name, decl)

        // These checks go to analyzer.addThunk rather than running inline, so states are visited
        // outside computeType's own flow.
        analyzer.addThunk {
            // First identifier whose name occurs more than once, if any
            fun findFirstDuplicate(ids: List<Identifier>): Identifier? =
                ids.groupBy { it.name }.values.firstOrNull { it.size > 1 }?.first()

            findFirstDuplicate(decl.states)?.let {
                throw DuplicateStateErrorException(it.name, decl.identifier.name, it.source)
            }

            findFirstDuplicate(decl.parties.map { it.party })?.let {
                throw DuplicatePartyErrorException(it.name, decl.identifier.name, it.source)
            }

            decl.states.forEach {
                analyzer.visit(scope, it)
                val stateType = scope.typeOf(it)
                if (!StateType.accepts(stateType)) {
                    throw NotAStateErrorException(it.name, stateType.typeId, decl.source)
                }
            }
        }

        return analyzer.withScope(scope, ActionContext(name, returnTypeRef)) { childScope ->

            decl.parties.forEach { partyId ->
                if (partyId is ExternalParty) {
                    // External parties become new party-typed names in the child scope. Listed
                    // parties must already resolve to a party.
                    childScope.define(partyId.party.name, TypeRef.partyValue, partyId.source)
                } else if (partyId is ListedParty) {
                    analyzer.visit(childScope, partyId.party)
                    val symbolType = childScope.typeOf(partyId.party)
                    if (!PartyType.accepts(symbolType)) {
                        throw NotAPartyErrorException(partyId.party.name, symbolType.typeId, partyId.party.source)
                    }

                    val resolved = childScope.scopeInfoOf(partyId.party.name)
                    val owningContext = resolved?.scope?.context

                    // When the name has no scope info, the context is null and fails this check,
                    // giving the undefined-party error.
                    if (owningContext !is ProtocolContext) {
                        throw UndefinedPartyErrorException(partyId.party.name, partyId.party.source)
                    }
                }
            }

            actionType.parameters = decl.parameters.map {
                analyzer.visit(childScope, it)
                Parameter(
                    it.name,
                    childScope.typeOf(it.typeExpr).asTypeInstanceRef(),
                )
            }

            analyzer.addThunk {
                // Only the annotation name is compared with the builtin api annotation.
                val publicAnnotation = decl.annotations.any { x -> x.name == Builtins.DefinedAnnotation.api.name }
                // all() is true for an empty party list, so an api action with no parties also
                // reaches this error.
                if (publicAnnotation && decl.parties.all { it is ExternalParty }) {
                    throw IllegalApiExternalPartyErrorException(
                        decl.parties.joinToString(transform = ActionDeclAnalyzerComputeTypeClosure2x3x2),
                        decl.source,
                    )
                }

                decl.parameters.forEach {
                    if (publicAnnotation && containsType(it.type, FunctionalTypeRef::class, FunctionType::class, decl.source)) {
                        throw PublicParameterContainsFunctionalErrorException(
                            name,
                            it.name,
                            it.source,
                        )
                    }
                    // Party types are rejected in parameters whether or not the action is
                    // annotated. The functional check applies only with the api annotation.
                    if (containsType(it.type, null, PartyType::class, decl.source)) {
                        throw FieldOrArgumentContainsPartyErrorException(it.name, it.source)
                    }
                }
                if (publicAnnotation && containsType(returnTypeRef, FunctionalTypeRef::class, FunctionType::class, decl.source)) {
                    // The error points at the written return type when there is one, otherwise at
                    // the whole declaration.
                    val source = decl.returnType?.source ?: decl.source
                    throw PublicReturnTypeContainsFunctionalErrorException(
                        name,
                        source,
                    )
                }
                if (containsType(returnTypeRef, null, PartyType::class, decl.source)) {
                    val source = decl.returnType?.source ?: decl.source
                    throw ReturnTypeContainsPartyErrorException(name, source)
                }
                // Only the time constraints that are present are visited, and each must be
                // accepted by DateTimeType.
                listOfNotNull(decl.startTime, decl.endTime).forEach {
                    analyzer.visit(childScope, it)
                    val timeType = childScope.typeOf(it)
                    if (!DateTimeType.accepts(timeType)) {
                        throw TimeconstraintNotADateErrorException(timeType.typeId, it.source)
                    }
                }
                analyzer.addThunk(
                    ActionDeclAnalyzerComputeTypeClosure2x3x4(
                        decl,
                        this,
                        actionType,
                        childScope,
                        returnTypeRef,
                    ),
                )
            }
            actionType
        }
    }

    internal fun visitBody(decl: ActionDecl, actionType: ActionType, bodyScope: MutableScope) {
        val deferredContext = DeferredContext(
            name = actionType.name,
            sourceInfo = decl.source,
        )
        // The same decl, type and scope are re-queued as a deferred visit until the functional
        // references in the updates are known.
        if (containsUnknownFunctionalRefs(actionType.name, decl.updates, bodyScope)) {
            // Handle forward reference by deferring the visit
            analyzer.addDeferredVisit(deferredContext) {
                visitBody(decl, actionType, bodyScope)
            }
        } else {
            // With no updates, no return checks run at all.
            decl.updates?.let { updates ->
                analyzer.visit(bodyScope, updates)
                // For a Number-returning action whose body flow can fall through, this raises
                // MissingReturn.
                if (actionType.returnType.resolved != UnitType && !bodyScope.flow.alwaysReturns) {
                    throw MissingReturnErrorException(decl.source)
                }
                if (actionType.returnType.resolved != UnitType && decl.updates is BlockExpr) {
                    val blockExpr = decl.updates as BlockExpr
                    // This takes the last statement whose own flow always returns. If that
                    // statement is a for loop, its return is not accepted as covering the action.
                    val last = blockExpr.updates.lastOrNull { it.scope?.flow?.alwaysReturns == true }
                    if (last is ForStmt) {
                        throw MissingReturnErrorException(decl.source)
                    }
                }
            }
        }
    }
}
