/*
 * Checks an assignment to an existing variable by dropping any narrowing cast on the target,
 * flagging side effects by where the target was declared, and rejecting immutable,
 * type-incompatible or state-typed targets.
 */
package com.valrenia.npl.lang

class VariableBindingAnalyzer(analyzer: Analyzer) :
    StatementAnalyzer<VariableBinding>(analyzer) {

    override fun children(node: VariableBinding): List<ASTNode> = listOf(node.lhs, node.rhs)

    override fun doVisit(
        scope: MutableScope,
        node: VariableBinding,
    ) {
        // Once the name is reassigned, earlier flow-based narrowing of its type no longer holds,
        // so it is removed first.
        scope.flow = scope.flow.withoutCast(listOf(node.lhs.name))

        val lhsType = node.lhs.type
        val rhsType = node.rhs.type

        val info = scope.scopeInfoOf(node.lhs.name)
        val lhsScope = info?.scope
        val lhsContext = lhsScope?.context
        // A target owned by a protocol context is a full side effect, while a target from any
        // scope other than the current one is only a localized one.
        if (lhsContext is ProtocolContext) {
            node.producesSideEffects = true
        } else if (lhsScope != null && lhsScope != scope) {
            node.producesLocalizedSideEffects = true
        }

        if (!node.lhs.typeTraits.mutable) {
            throw ConstReassignmentErrorException(node.lhs.name, node.source)
        }

        if (!lhsType.accepts(rhsType)) {
            throw TypeCompatibilityErrorException(
                rhsType.toDisplayString(),
                lhsType.toDisplayString(),
                node.source,
            )
        }
        if (lhsType.resolved is StateType) {
            throw BindingToStateErrorException(node.lhs.name, node.source)
        }
    }
}
