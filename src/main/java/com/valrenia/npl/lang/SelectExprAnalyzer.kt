/*
 * Type-checks protocol action calls. computeType requires every party to be a party type and the
 * receiver to be a protocol type. It then looks up the action by name and returns that action's
 * return type. The thunk runs later: it checks parties and arguments against the action's
 * signature, then rewrites the expression so that named entries follow declared order. The thunk
 * quietly skips non-protocol receivers, which computeType rejects instead.
 */
package com.valrenia.npl.lang

class SelectExprAnalyzer(analyzer: Analyzer) : ExpressionAnalyzer<SelectExpr>(analyzer) {

    override fun childrenExpr(expr: SelectExpr): List<Expr> =
        listOf(expr.receiver) +
            expr.optionallyNamedParties.map { (_, arg) -> arg } +
            expr.optionallyNamedActionValues.map { (_, arg) -> arg }

    override fun thunk(expr: SelectExpr, scope: Scope): () -> Unit =
        {
            val receiverType = expr.receiver.type.resolved as? ProtocolType
            if (receiverType != null) {
                // Uses lastOrNull, so when several actions share the name, the one declared last
                // wins.
                val actionType = receiverType.actions.lastOrNull { it.name == expr.action }?.type?.resolved as? ActionType
                    ?: throw NoSuchMemberErrorException(expr.action, expr.source)

                checkParties(expr.source, receiverType.name, actionType.parties, actionType.partyArity(), expr.optionallyNamedParties)

                // Vararg actions check only the argument types in the order they appear, with each
                // source kept for error reporting. Others first match named arguments to
                // parameters, then check the type of each match.
                if (actionType.isVararg) {
                    val argTypes = expr.optionallyNamedActionValues.map { arg -> arg.second.source to scope.typeOf(arg.second) }
                    checkArguments(expr.source, actionType, argTypes)
                } else {
                    val resolvedNamedArgs = checkAndResolveArgs(expr.source, expr.optionallyNamedActionValues, actionType.parameters, actionType.isVararg)
                    checkArgTypes(actionType::findLastParameter, resolvedNamedArgs, actionType.name, expr.source)
                }

                // Reordering comes after every check, so checks see the caller's original order
                // and later stages see declared order.
                expr.optionallyNamedParties = reorderNamedArgs(expr.optionallyNamedParties, actionType.parties)
                expr.optionallyNamedActionValues = reorderNamedArgs(expr.optionallyNamedActionValues, actionType.parameters.map { it.name })
            }
        }

    override fun computeType(scope: MutableScope, expr: SelectExpr): TypeRef {
        // Parties are validated before the receiver, so a bad party is reported even when the
        // receiver is also wrong.
        expr.optionallyNamedParties.forEach { (_, arg) ->
            if (!PartyType.accepts(arg.type.resolved)) {
                throw NotAPartyErrorException(
                    arg.type.name, arg.type.typeId, arg.source,
                )
            }
        }

        val receiverType = expr.receiver.type.resolved
        if (receiverType !is ProtocolType) {
            throw SelectOnNonProtocolErrorException(expr.action, receiverType.toDisplayString(), expr.source)
        }

        val actionType = receiverType.actions.lastOrNull { it.name == expr.action }?.type?.resolved as? ActionType
            ?: throw NoSuchMemberErrorException(expr.action, expr.source)

        return actionType.returnType
    }
}
