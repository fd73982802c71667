/*
 * Resolves a member access to a type. It warns on deprecated protocol members, then picks one of
 * three sources: a member of a meta type, a receiver-syntax function in scope, or a member of a
 * type with members. It throws otherwise. The chosen member must pass static and visibility checks
 * before its type is stored on the field identifier.
 */
package com.valrenia.npl.lang

class MemberExprAnalyzer(analyzer: Analyzer) : ExpressionAnalyzer<MemberExpr>(analyzer) {
    override fun childrenExpr(expr: MemberExpr): List<Expr> = listOf(expr.receiver)

    override fun computeType(scope: MutableScope, expr: MemberExpr): TypeRef {
        verifyInitializedVariable(expr.receiver, expr.scope)
        val callee = expr.field
        val receiverType = expr.receiver.type
        val actualReceiverType = receiverType.resolved

        // Only currentState and states on a protocol value warn; resolution goes on either way.
        when (actualReceiverType) {
            is ProtocolType -> when {
                expr.field.name == "currentState" -> {
                    this.analyzer.addWarning(
                        DeprecationWarningException(
                            expr.source,
                            "currentState",
                            "Use `activeState()` instead."
                        )
                    )
                }

                expr.field.name == "states" -> {
                    this.analyzer.addWarning(
                        DeprecationWarningException(
                            expr.source,
                            "states",
                            "Use `States.variants()` instead."
                        )
                    )
                }
            }
            else -> {}
        }
        // Only receiver-syntax functions whose receiver type matches the receiver expression
        val funOnReceiver = { f: Entry ->
            f.typeTraits.isReceiverSyntax &&
                (f.type.resolved as? FunctionType)?.receiver?.let { GenericsMatcher().typeMatch(it, receiverType.asTypeInstanceRef()) }
                ?: false
        }
        // The predicate makes lookup skip same-named functions whose receiver type does not match.
        val entry = scope.lookup(callee.name, predicate = funOnReceiver)
        val member = when {
            // Order matters: a meta type is tried before scope functions, so type-level access
            // never resolves to a receiver-syntax function.
            actualReceiverType is MetaType -> when (val actualType = actualReceiverType.type) {
                is EnumType -> actualType.findMember(expr.field.name)
                is ProtocolType -> {
                    actualType.findMember(expr.field.name)?.also {
                        // On a protocol type, only non-method members typed as a meta type
                        // reference are accepted; any other member is reported as missing.
                        if (it.type as? MetaTypeRef == null || it is Method) {
                            throw NoSuchMemberErrorException(
                                expr.field.name,
                                expr.source
                            )
                        }
                    }
                }
                else -> null
            } ?: throw NoSuchMemberErrorException(expr.field.name, expr.source)
            // A matching receiver function on an identifier type is rejected as a missing method
            // instead of being used.
            entry != null -> if (actualReceiverType is IdentifierType) {
                throw NoSuchMethodErrorException(callee.name, receiverType.toDisplayString(), expr.source)
            } else {
                // Flags the identifier as receiver syntax and wraps the function entry as a member
                // with its name and type.
                callee.isReceiverSyntax = true
                Member(entry.name, entry.type)
            }
            actualReceiverType is HasMembers -> {
                actualReceiverType.findMember(expr.field.name) ?: throw NoSuchMemberErrorException(
                    expr.field.name,
                    expr.source
                )
            }
            else -> throw when {
                callee.typeTraits.isOperator ->
                    OperatorOperandCompatibilityErrorException(callee.name, receiverType.toDisplayString(), expr.source)
                else -> NoSuchMethodErrorException(callee.name, receiverType.toDisplayString(), expr.source)
            }
        }

        if ((actualReceiverType is ProtocolType || actualReceiverType is EnumType) && member.isStatic) {
            throw StaticMemberAccessErrorException(member.name, expr.source)
        }

        val isPublicFields = analyzer.context.configuration.test(CompilerFlag.PUBLIC_FIELDS)
        // Private members are reachable only inside the receiver type's scope, unless the
        // PUBLIC_FIELDS flag is set.
        if (!scope.isInsideScopeOf(actualReceiverType) && !member.`public` && !isPublicFields) {
            throw PrivateMemberAccessErrorException(member.name, expr.source)
        }

        callee.type = member.type
        // The scope judges side effects from the receiver or from the resolved field.
        expr.producesSideEffects = scope.producesSideEffects(expr.receiver) || scope.producesSideEffects(callee)

        return member.type
    }
}
