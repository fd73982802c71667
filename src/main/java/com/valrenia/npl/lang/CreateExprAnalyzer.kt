/*
 * Checks and resolves protocol instantiations. thunk returns a closure that, once the protocol
 * type has resolved, validates the arguments, parties and observers and then rewrites the parties
 * and arguments into declaration order. computeType makes sure the instantiated expression names a
 * protocol. childrenExpr lists the protocol, argument, observer and party expressions.
 */
package com.valrenia.npl.lang

/**
 * Analyzes protocol instantiations: checks arguments, parties and observers
 * and resolves the instantiated protocol type.
 */
class CreateExprAnalyzer(analyzer: Analyzer) :
    ExpressionAnalyzer<CreateExpr>(analyzer) {
    /**
     * The closure is returned rather than run, so expr.type is read only when it is invoked. A
     * resolved type that is not a ProtocolType skips every check and reorder.
     */
    override fun thunk(expr: CreateExpr, scope: Scope): () -> Unit = {
        val type = (expr.type.resolved as? ProtocolType)
        if (type != null) {
            // For vararg protocols the argument names are dropped and only source/type pairs are
            // checked, so named-argument resolution is bypassed.
            if (type.isVararg) {
                checkArguments(
                    expr.source, type,
                    expr.optionallyNamedArguments.map { (_, arg) ->
                        arg.source to arg.type
                    },
                )
            } else {
                val namedArgs = checkAndResolveArgs(
                    expr.source,
                    expr.optionallyNamedArguments,
                    type.parameters,
                    type.isVararg,
                )

                // Each resolved argument's expected type comes from the last parameter with that
                // name.
                checkArgTypes({ type.findLastParameter(it) }, namedArgs, type.name, expr.source)
            }

            checkParties(
                expr.source, type.name, type.parties,
                type.parties.size, expr.optionallyNamedParties,
            )

            // Every named observer entry is checked; zero entries skip the check.
            expr.namedObservers.forEach { checkObservers(it) }

            // Reordering runs only after checkParties has seen the parties as written.
            expr.optionallyNamedParties =
                reorderNamedArgs(expr.optionallyNamedParties, type.parties)

            // This also runs on the vararg path, matching arguments against parameter names.
            expr.optionallyNamedArguments =
                reorderNamedArgs(expr.optionallyNamedArguments, type.parameters.map { it.name })
        }
    }

    override fun childrenExpr(expr: CreateExpr): List<Expr> =
        listOf(expr.protocol) +
            expr.optionallyNamedArguments.map { (_, expr) -> expr } +
            expr.namedObservers.map { (_, expr) -> expr } +
            expr.optionallyNamedParties.map { (_, expr) -> expr }

    override fun computeType(scope: MutableScope, expr: CreateExpr): TypeRef {
        val type = scope.typeOf(expr.protocol).asTypeInstanceRef(expr.protocol.source)

        // UnknownType and ActionType raise UnknownErrorException, not the instantiation error that
        // other non-protocol types get.
        return when (type.resolved) {
            is UnknownType, is ActionType -> throw UnknownErrorException(type.typeId, expr.source)
            is ProtocolType -> type
            else -> throw ProtocolInstantiationErrorException(type.typeId, expr.source)
        }
    }

    private fun checkObservers(observer: Pair<Identifier, Expr>) {
        val (name, expr) = observer
        // An identifier other than the observers member's name is rejected. A matching name whose
        // expression type is not accepted raises a type error.
        if (name.name != ProtocolType.observersMember.name) {
            throw UnknownNamedArgumentErrorException(name.name, name.source)
        } else if (!ProtocolType.observersMember.type.accepts(expr.type)) {
            throw ArgumentTypeErrorException(
                expr.type.toDisplayString(),
                ProtocolType.observersMember.type.toDisplayString(),
                expr.source,
            )
        }
    }
}
