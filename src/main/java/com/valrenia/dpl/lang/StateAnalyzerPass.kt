/*
 * Walks each parsed statement list bottom-up and fills every node's meta with the states it may
 * transition to, whether it always transitions, which actions it selects on `this`, and its
 * cascading transitions. At each protocol declaration it turns its actions' metadata into
 * diagnostics and stores a TransitionTable summary in analyzerOutput under the protocol's
 * qualified name. visit handles children before the node's own case, so child metadata is always
 * ready when a parent reads it. followInvocation lets a call site inherit the metadata of the
 * function or action it names. Problems are added to context.errors and context.warnings; only
 * inconsistent lookups throw.
 */
package com.valrenia.dpl.lang

import com.google.common.collect.Sets
import java.net.URL

/**
 * Analyzes state transitions in action declarations and produces a state analysis output.
 */
internal class StateAnalyzerPass(
    context: CompilerContext,
    private val parsedSources: Map<URL, List<Statement>>,
    private val analyzerOutput: MutableMap<String, StateAnalyzerOutput>,
) : CompilerPass(context) {

    /**
     * getValue throws NoSuchElementException if url has no parsed entry, so callers must pass only
     * URLs present in parsedSources.
     */
    override fun forUrl(url: URL) {
        parsedSources.getValue(url).forEach { visit(it) }
    }

    private fun followInvocation(
        node: ASTNode,
        name: String,
    ): ASTNode? {
        // The call node is marked before its callee is visited, so a recursive call reached again
        // inside that callee returns null here instead of recursing forever.
        if (node.meta.marked) return null
        node.meta.marked = true

        val scope = node.scope ?: return null
        val protocolScope = scope.findEnclosingProtocolScope() ?: return null
        val funcDecl = protocolScope.lookupNode(name) ?: return null

        // The callee is visited at this point, so its metadata is complete before copying, even if
        // its declaration comes later in the source.
        visit(funcDecl)
        node.meta.transitionsTo += funcDecl.meta.transitionsTo
        // Overwritten rather than combined: the call always transitions exactly when the callee
        // does.
        node.meta.alwaysTransitions = funcDecl.meta.alwaysTransitions
        node.meta.invokedActions += funcDecl.meta.invokedActions
        node.meta.cascadingTransitionsTo += funcDecl.meta.cascadingTransitionsTo

        return node
    }

    @Suppress("CyclomaticComplexMethod")
    private fun visit(node: ASTNode) {
        // Post-order traversal; every branch below reads metadata the children have already
        // computed.
        node.children().forEach(::visit)

        // A node's transitionsTo is the union over its subtree, so any become beneath it counts.
        node.meta.transitionsTo += node.children().flatMap { it.meta.transitionsTo }
        node.children().forEach {
            node.meta.invokedActions += it.meta.invokedActions
        }
        // Blocks are excluded because their cascading set is built by the fold in the BlockExpr
        // case, which drops transitions that precede a returning statement.
        if (node !is BlockExpr) {
            node.meta.cascadingTransitionsTo += node.meta.transitionsTo
        }
        when (node) {
            is ProtocolDecl -> {
                val protocolStates = node.states.associate { it.identifier.name to State(it.identifier.name, it.modifier == StateModifier.FINAL) }
                // With no initial state, or more than one, the protocol is skipped entirely and
                // gets no analyzerOutput entry.
                val initialState = node.states.singleOrNull { it.modifier == StateModifier.INITIAL } ?: return
                val actions = node.entryPoints(initialState)

                val actionStateInfo =
                    actions.map { (name, action) ->
                        val (actionNode, states) = action
                        val stateNames = states.map { it.name }.toSet()
                        val alwaysTransitions = actionNode.meta.alwaysTransitions
                        // "currentState" is left out, so only real state guards take part in the
                        // select-accessibility check.
                        val selectStateNames = states.map { it.name }.filter { it != "currentState" }.toSet()
                        actionNode.meta.invokedActions.forEach { (invokedActionName, invocation) ->
                            val invokedAction = actions[invokedActionName] ?: throw IllegalStateException("Action '$invokedActionName' not found")
                            val invokedActionStateNames =
                                invokedAction.states.map { it.name }.filter {
                                    it !=
                                        "currentState"
                                }.toSet()

                            // An invoked action with no guards besides "currentState" is treated
                            // as callable from any state, so there is nothing to check.
                            if (invokedActionStateNames.isEmpty()) return@forEach
                            // States the caller may run in where the invoked action is not
                            // allowed. Example: caller {A, B}, invoked {B, C} gives {A}, a
                            // warning; invoked {C} gives {A, B}, equal to the caller's set, an
                            // error.
                            val doesNotAccess = Sets.difference(selectStateNames, invokedActionStateNames)
                            if (selectStateNames.isNotEmpty() && doesNotAccess == selectStateNames) {
                                context.errors +=
                                    SelectExpressionInaccessibleErrorException(
                                        name,
                                        invokedActionName,
                                        invocation.source,
                                    )
                            } else if (doesNotAccess.isNotEmpty()) {
                                context.warnings +=
                                    SelectExpressionPotentiallyInaccessibleWarningException(
                                        name,
                                        invokedActionName,
                                        doesNotAccess,
                                        invocation.source,
                                    )
                            }
                        }

                        // allFinal needs a non-empty guard, so an unguarded action never raises
                        // this error even if the protocol has final states.
                        val allFinal = stateNames.isNotEmpty() && stateNames.all { protocolStates.getValue(it).final }
                        val transitionTo = actionNode.meta.nonSelfTransitions(stateNames)
                        if (allFinal && transitionTo.isNotEmpty()) {
                            context.errors.add(
                                TransitionOutOfFinalStateErrorException(
                                    transitionTo,
                                    actionNode.source,
                                ),
                            )
                        }

                        // Without state guards every final state of the protocol is reachable by the action.
                        val accessingFinalStates =
                            if (stateNames.isEmpty()) {
                                protocolStates.filter { it.value.final }.map { it.key }
                            } else {
                                stateNames.filter { protocolStates.getValue(it).final }
                            }
                        val transitionToAlways = actionNode.meta.nonSelfTransitions()
                        // Warns only when the action can run in some final state and the
                        // transitions reported by nonSelfTransitions() differ from the list of
                        // those final states.
                        if (accessingFinalStates.isNotEmpty() && transitionToAlways.isNotEmpty() && transitionToAlways != accessingFinalStates) {
                            context.warnings.add(
                                PotentialTransitionOutOfFinalStateWarningException(
                                    transitionToAlways,
                                    actionNode.source,
                                ),
                            )
                        }

                        // One entry per action, passed on to the TransitionTable below.
                        ActionStateInfo(name, stateNames, alwaysTransitions, actionNode.meta.transitionsTo)
                    }
                val stateAnalyzer =
                    TransitionTable(
                        protocolStates.values,
                        initialState.identifier.name,
                        actionStateInfo,
                    )
                val id = node.identifier.qualifiedName
                analyzerOutput[id] =
                    StateAnalyzerOutput(
                        stateAnalyzer.table(),
                        initialState.identifier.name,
                        node.states.filter { it.modifier == StateModifier.FINAL }.map { it.identifier.name }.toSet(),
                        stateAnalyzer.unreachableStates().toSet(),
                        stateAnalyzer.effectivelyFinal().toSet(),
                    )

                // Each unreachable state reported by the table must match a declared state; a
                // missing one throws instead of warning.
                stateAnalyzer.unreachableStates().forEach { stateName ->
                    val state = node.states.firstOrNull { it.identifier.name == stateName }
                        ?: throw IllegalStateException("State '$stateName' marked as unreachable, but cannot find declaration")

                    context.warnings +=
                        UnreachableStateWarningException(
                            stateName,
                            state.source,
                        )
                }

                // Effectively final state warnings only apply to protocols with more than one state.
                if (node.states.size > 1) {
                    stateAnalyzer.effectivelyFinal().forEach { stateName ->
                        val state = node.states.firstOrNull { it.identifier.name == stateName }
                            ?: throw IllegalStateException("State '$stateName' marked as effectively final, but cannot find declaration")

                        context.warnings +=
                            EffectivelyFinalStateWarningException(
                                stateName,
                                state.source,
                            )
                    }
                }
            }

            is ActionDecl -> {
                // An action without updates never counts as always transitioning.
                node.meta.alwaysTransitions = node.updates?.meta?.alwaysTransitions ?: false
            }

            is ExprStmt -> {
                node.meta.alwaysTransitions = node.expr.meta.alwaysTransitions
            }

            is BlockExpr -> {
                // Statements in the block that transition on every path.
                val definiteTransitions = node.updates.filter {
                    it.meta.alwaysTransitions
                }

                // Only the second definite transition is reported, at its source, however many
                // follow it.
                if (definiteTransitions.size > 1) {
                    context.errors +=
                        MultipleConsecutiveStateTransitionsErrorException(
                            definiteTransitions[1].meta.transitionsTo,
                            definiteTransitions[1].source,
                        )
                }
                node.meta.alwaysTransitions =
                    if (definiteTransitions.isNotEmpty()) {
                        // Statements before the first definite transition; if one of them returns
                        // without transitioning, the block can exit early. Example: [return
                        // without become, become X] gives false.
                        val notReturnsRange = node.updates.takeWhile { it != definiteTransitions[0] }
                        notReturnsRange.none { it.meta.transitionsTo.isEmpty() && it.returns }
                    } else {
                        false
                    }

                // A returning statement resets the accumulator, so transitions before a return do
                // not cascade. In [become A; become B], B arrives while the accumulator holds {A},
                // which triggers the warning.
                val cascadingTransitionsTo =
                    node.updates.fold(mutableSetOf<String>()) { acc, elem ->
                        if (elem.returns) return@fold mutableSetOf()
                        if (elem.meta.transitionsTo.isNotEmpty() && acc.isNotEmpty()) {
                            context.warnings +=
                                PotentialConsecutiveTransitionWarningException(
                                    elem.source,
                                )
                        }
                        (acc + elem.meta.cascadingTransitionsTo).toMutableSet()
                    }
                node.meta.cascadingTransitionsTo += cascadingTransitionsTo
            }

            is FunctionDecl -> node.meta.alwaysTransitions = node.body.meta.alwaysTransitions
            is LambdaExpr -> node.meta.alwaysTransitions = node.body.meta.alwaysTransitions
            is IfExpr -> node.meta.alwaysTransitions = node.consequent.meta.alwaysTransitions && (node.alternate?.meta?.alwaysTransitions ?: false)
            is InvokeExpr -> {
                // Only callees that are plain identifiers are followed; other calls keep just the
                // metadata gathered from their children.
                val callee = node.callee
                if (callee is Identifier) {
                    followInvocation(node, callee.name)
                }
            }

            is SelectExpr -> {
                // Only selects on this are followed. The action is recorded in invokedActions only
                // when followInvocation returns non-null, meaning the node was not already marked
                // and the action was found in the enclosing protocol scope.
                if (node.receiver is ThisExpr) {
                    followInvocation(node, node.action)?.let {
                        node.meta.invokedActions[node.action] = node
                    }
                }
            }

            is BecomeStmt -> {
                // A become always transitions, and its target name starts the transitionsTo sets
                // that propagate up to its ancestors.
                node.meta.alwaysTransitions = true
                node.meta.transitionsTo += node.identifier.name
            }

            else -> Unit
        }
    }
}
