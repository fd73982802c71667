package com.valrenia.npl.lang

import com.google.common.collect.Sets
import java.net.URL

/**
 * Any init block enters only at the given initial state, keyed as "<init>".
 */
internal fun ProtocolDecl.entryPoints(initialState: StateDecl): Map<String, ProtocolEntryPoint> {
    val init = init?.let { mapOf("<init>" to ProtocolEntryPoint(it, listOf(initialState.identifier))) }
        ?: emptyMap()
    // Duplicate action names collapse, and the last one wins.
    val actions = actions.associate { it.identifier.name to ProtocolEntryPoint(it, it.states) }

    return init + actions
}

/**
 * Drops "currentState" and any listed accessing states, so self transitions are excluded.
 */
internal fun Meta.nonSelfTransitions(accessingStates: Collection<String> = setOf()) = transitionsTo
    .filter { it != "currentState" }
    .filter { it !in accessingStates }

/*
 * Walks each parsed statement tree bottom-up and records on every node's meta the states it may
 * transition to, whether every path through it transitions, which actions it invokes through this,
 * and which transitions can follow one another. Calls on an identifier or on this are followed
 * into the protocol's action declaration, and that declaration's facts are copied onto the call
 * site, so callers inherit the callee's transitions. A protocol declaration is reached only after
 * its actions have been annotated. At that point it checks guards and final states, builds the
 * transition table, stores the result under the protocol's qualified name in the shared output
 * map, and reports unreachable and effectively final states. Problems go into the context's errors
 * and warnings, while inconsistent lookups throw.
 */
/**
 * Takes the parsed statements for each source URL and fills analyzerOutput, which the caller owns,
 * with one entry for each protocol that has exactly one initial state.
 */
class StateMachineAnalyzerPass(
    context: CompilerContext,
    private val parsedSources: Map<URL, List<Statement>>,
    private val analyzerOutput: MutableMap<String, StateAnalyzerOutput>,
) : CompilerPass(context) {
    private val visited: MutableSet<ASTNode> = Sets.newIdentityHashSet()

    /**
     * getValue throws if the URL has no parsed statements, so the URL must be one of
     * parsedSources' keys.
     */
    override fun forUrl(url: URL) {
        parsedSources.getValue(url).forEach(::visit)
    }

    /**
     * Returns the call-site node when the enclosing protocol scope declares actionName, after
     * visiting that declaration and copying its transition data onto the call site. Returns null
     * when the name is not found, the node has no scope, or the node is already marked.
     */
    private fun followInvocation(
        node: ASTNode,
        actionName: String,
    ): ASTNode? {
        // The node is marked before the declaration is visited, which stops recursion: a
        // self-invoking action reaches its own call site again, finds it marked and returns null
        // instead of looping.
        if (node.meta.marked) {
            return null
        }

        node.meta.marked = true
        return node.scope
            ?.findEnclosingProtocolScope()
            ?.lookupNode(actionName)
            ?.let { actionDecl ->
                visit(actionDecl)
                node.meta.transitionsTo.addAll(actionDecl.meta.transitionsTo)
                // This flag is overwritten rather than combined, so the call site's flag is
                // exactly the callee's.
                node.meta.alwaysTransitions = actionDecl.meta.alwaysTransitions
                node.meta.invokedActions.putAll(actionDecl.meta.invokedActions)
                node.meta.cascadingTransitionsTo.addAll(actionDecl.meta.cascadingTransitionsTo)
                node
            }
    }

    /**
     * Children are annotated before the parent reads their meta, so every case below can rely on
     * complete child data.
     */
    private fun visit(node: ASTNode) {
        if (node in visited) return
        node.children().forEach(::visit)

        node.meta.transitionsTo.addAll(node.children().flatMap { it.meta.transitionsTo })
        node.children().forEach { node.meta.invokedActions.putAll(it.meta.invokedActions) }
        // A block builds its cascading set in its own case below, so that a returning statement
        // can drop the transitions that come before it.
        if (node !is BlockExpr) node.meta.cascadingTransitionsTo.addAll(node.meta.transitionsTo)

        when (node) {
            is ProtocolDecl -> {
                val states = node.states.associate { it.identifier.name to State(it.identifier.name, it.modifier == StateModifier.FINAL) }
                // singleOrNull yields null for zero or for several initial states, and such
                // protocols get no output and no checks.
                val initialState = node.states.singleOrNull { it.modifier == StateModifier.INITIAL }

                if (initialState == null) return

                // Each entry maps an action name to its declaration node and its state guards.
                val actionsWithNodes = node.entryPoints(initialState)

                val actions =
                    actionsWithNodes.map { (name, ad) ->
                        val (n, guards) = ad

                        val stateNames =
                            guards.map { it.name }.toSet()
                        val accessibleStates =
                            n.meta.alwaysTransitions
                        // "currentState" is left out here and for invoked actions, so it never
                        // takes part in the guard comparison.
                        val inaccessibleStates =
                            guards
                                .map { it.name }
                                .filter { it != "currentState" }
                                .toSet()

                        n.meta.invokedActions.forEach { (invokedActionName, invokedActionNode) ->
                            val invokedAction =
                                actionsWithNodes[invokedActionName] ?: throw IllegalStateException("Action '$invokedActionName' not found")
                            val invokedActionStates =
                                invokedAction
                                    .states
                                    .map { it.name }
                                    .filter { it != "currentState" }
                                    .toSet()

                            // Example: guards {A, B} invoking an action guarded by {B, C} give
                            // diff {A}, which is a warning. Guards {A} invoking one guarded by {C}
                            // give a diff equal to {A}, which is an error. An invoked action
                            // without guards is never checked.
                            if (invokedActionStates.isNotEmpty()) {
                                val diff =
                                    Sets.difference(inaccessibleStates, invokedActionStates)
                                if (diff == inaccessibleStates && inaccessibleStates.isNotEmpty()) {
                                    context.errors +=
                                        SelectExpressionInaccessibleErrorException(
                                            name,
                                            invokedActionName,
                                            invokedActionNode.source,
                                        )
                                } else if (diff.isNotEmpty()) {
                                    context.warnings +=
                                        SelectExpressionPotentiallyInaccessibleWarningException(
                                            name,
                                            invokedActionName,
                                            diff,
                                            invokedActionNode.source,
                                        )
                                }
                            }
                        }

                        // Every guard name must be a declared state, because getValue throws
                        // otherwise. The error needs all guard states to be final and at least one
                        // transition to another state.
                        val hasFinalGuardedState = stateNames.isNotEmpty() && stateNames.all { states.getValue(it).final }
                        val outOfFinalStates =
                            n.meta.nonSelfTransitions(stateNames)
                        if (hasFinalGuardedState && outOfFinalStates.isNotEmpty()) {
                            context.errors +=
                                TransitionOutOfFinalStateErrorException(outOfFinalStates, n.source)
                        }

                        // without state guards, every final state of the protocol may be accessed
                        val outOfPossiblyFinalStates =
                            if (stateNames.isEmpty()) {
                                states.filterValues { it.final }.keys.toList()
                            } else {
                                stateNames.filter { states.getValue(it).final }
                            }
                        // A warning needs this and outOfPossiblyFinalStates to both be non-empty
                        // and to differ.
                        val bugOutOfFinalStates = n.meta.nonSelfTransitions()
                        if (outOfPossiblyFinalStates.isNotEmpty() && bugOutOfFinalStates.isNotEmpty() &&
                            bugOutOfFinalStates != outOfPossiblyFinalStates
                        ) {
                            context.warnings +=
                                PotentialTransitionOutOfFinalStateWarningException(
                                    bugOutOfFinalStates,
                                    n.source,
                                )
                        }

                        ActionStateInfo(
                            name,
                            stateNames,
                            accessibleStates,
                            n.meta.transitionsTo,
                        )
                    }
                val transitions = StateMachineTransitions(states.values, initialState.identifier.name, actions)
                analyzerOutput[node.identifier.qualifiedName] =
                    StateAnalyzerOutput(
                        transitions.table(),
                        initialState.identifier.name,
                        node.states.filter { it.modifier == StateModifier.FINAL }.map { it.identifier.name }.toSet(),
                        transitions.unreachableStates().toSet(),
                        transitions.effectivelyFinal().toSet(),
                    )
                // Every unreachable state must have a declaration in node.states, otherwise
                // error() throws IllegalStateException.
                transitions.unreachableStates().forEach { unreachableState ->
                    context.warnings +=
                        UnreachableStateWarningException(
                            unreachableState,
                            node.states.find { it.identifier.name == unreachableState }?.source
                                ?: error("State '$unreachableState' marked as unreachable, but cannot find declaration"),
                        )
                }
                // This check is skipped when the protocol declares only one state.
                if (node.states.size > 1) transitions.effectivelyFinal().forEach { effectivelyFinalState ->
                    context.warnings +=
                        EffectivelyFinalStateWarningException(
                            effectivelyFinalState,
                            node.states.find { it.identifier.name == effectivelyFinalState }?.source
                                ?: error("State '$effectivelyFinalState' marked as effectively final, but cannot find declaration"),
                        )
                }
            }
            is ActionDecl -> {
                // An action with no update body never counts as always transitioning.
                node.meta.alwaysTransitions = node.updates?.meta?.alwaysTransitions ?: false
            }
            is ExprStmt -> {
                node.meta.alwaysTransitions = node.expr.meta.alwaysTransitions
            }
            is BlockExpr -> {
                // Example: the block [become A; become B] gives two entries, and the error is
                // attached to the second one, become B.
                val alwaysTransitionsStmts = node.updates.filter { it.meta.alwaysTransitions }
                if (alwaysTransitionsStmts.size > 1) {
                    alwaysTransitionsStmts[1].let {
                        context.errors +=
                            MultipleConsecutiveStateTransitionsErrorException(
                                it.meta.transitionsTo,
                                it.source,
                            )
                    }
                }
                // This is true when some statement always transitions and no earlier statement
                // returns without transitioning. An earlier returning statement with no
                // transitions makes the block false, because that path leaves before the state
                // change.
                node.meta.alwaysTransitions =
                    alwaysTransitionsStmts.isNotEmpty() &&
                    node.updates
                        .takeWhile { it != alwaysTransitionsStmts[0] }
                        .let { xs ->
                            xs.none { u ->
                                u.meta.transitionsTo.isEmpty() && u.returns
                            }
                        }

                // A returning statement resets the accumulated set to empty. Any other statement
                // that transitions after earlier statements have already contributed transitions
                // raises a warning, then adds its own cascading transitions. Example: [if (c)
                // become A; become B] warns at become B.
                node.meta.cascadingTransitionsTo.addAll(
                    node.updates.fold(mutableSetOf()) { transitions, node ->
                        if (node.returns) {
                            mutableSetOf()
                        } else {
                            if (node.meta.transitionsTo.isNotEmpty() && transitions.isNotEmpty()) {
                                context.warnings += PotentialConsecutiveTransitionWarningException(node.source)
                            }
                            (transitions + node.meta.cascadingTransitionsTo).toMutableSet()
                        }
                    },
                )
            }
            is FunctionDecl -> {
                // A function without a body keeps its current flag.
                node.body?.let {
                    node.meta.alwaysTransitions = it.meta.alwaysTransitions
                }
            }
            is LambdaExpr -> {
                node.meta.alwaysTransitions = node.body.meta.alwaysTransitions
            }
            is IfExpr -> {
                // An if without an else never counts as always transitioning, even when its
                // consequent does.
                node.meta.alwaysTransitions =
                    node.consequent.meta.alwaysTransitions && (node.alternate?.meta?.alwaysTransitions ?: false)
            }
            is InvokeExpr -> {
                val callee = node.callee
                if (callee is Identifier) {
                    // The result is ignored, because the callee's facts have already been copied
                    // onto this node when the name was found.
                    followInvocation(node, callee.name)
                }
            }
            is SelectExpr -> {
                if (node.receiver is ThisExpr) {
                    // Only calls on this are recorded in invokedActions, keyed by action name. The
                    // protocol case later compares their guards with the caller's.
                    followInvocation(node, node.action)?.let { node.meta.invokedActions.put(node.action, node) }
                }
            }

            is BecomeStmt -> {
                // A become statement is the base fact from which all other transition data in this
                // pass is built.
                node.meta.alwaysTransitions = true
                node.meta.transitionsTo.add(node.identifier.name)
            }
            else -> {
            }
        }
        visited.add(node)
    }
}
