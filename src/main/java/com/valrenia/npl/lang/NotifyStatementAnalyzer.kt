/*
 * Type-checks a notify statement. It visits each argument, requires the notification to resolve to
 * a NotificationType, and checks the argument types against its function. If a resume action is
 * named, it must be an ActionType that accepts a NotifyResult built from the notification
 * function's result type. The parties of the enclosing action, or else of the enclosing protocol,
 * must also be able to access that action. Each violation throws its own error exception.
 */
package com.valrenia.npl.lang

class NotifyStatementAnalyzer(analyzer: Analyzer) : StatementAnalyzer<NotifyStmt>(analyzer) {
    override fun children(node: NotifyStmt) = node.arguments + listOfNotNull(node.notification, node.resume)

    @Suppress("LongMethod", "ThrowsCount")
    override fun doVisit(
        scope: MutableScope,
        node: NotifyStmt,
    ) {
        // Arguments are visited before anything else so that scope.typeOf can report their types
        // in the next step.
        node.arguments.forEach { arg ->
            arg.resultIsConsumed = true
            this.analyzer.visit(scope, arg)
        }
        val arguments = node.arguments.map { arg -> arg.source to scope.typeOf(arg) }
        val type = node.notification.type.resolved
        if (type !is NotificationType) {
            throw NotANotificationErrorException(node.notification.name, type.toDisplayString(), node.source)
        }
        checkArguments(node.source, type.function, arguments)
        val resume = node.resume
        if (resume != null) {
            val resumeType = resume.type.resolved
            if (resumeType !is ActionType) {
                throw InvalidResumeTypeErrorException(resume.name, node.source)
            }
            // NotifyResult from the standard library is given the notification function's result
            // type as its positional argument, and the resume action is checked as taking exactly
            // that one argument.
            val notifyResultType = scope.lookupStdLibType("NotifyResult").positionalSubstitute(type.function.result).instance()
            checkArguments(resume.source, resumeType, listOf(resume.source to notifyResultType))

            val actionScope = scope.findEnclosingActionScope()
            val protocolScope = scope.findEnclosingProtocolScope()
            // An enclosing action takes precedence over the protocol: inside an action, its
            // parties and unanimity decide, while at protocol level any one of the protocol's
            // parties can trigger.
            val triggeringParties: PartyExpr =
                if (actionScope != null) {
                    val actionName = (actionScope.context as ActionContext).name
                    val action =
                        scope.lookup(
                            actionName,
                        )?.type?.resolved as? ActionType ?: error("$actionName as an Action was not found")
                    val parties = action.parties.zip(action.partiesExternal).map { PartyId(it) }
                    PartyExpr.of(action.unanimous, parties)
                } else if (protocolScope != null) {
                    val context = protocolScope.context as ProtocolContext
                    val protocolType = context.type?.resolved as ProtocolType
                    val parties = protocolType.parties.map { PartyId(it, false) }
                    EitherParties(parties)
                } else {
                    error("Notify outside of protocol")
                }
            val resumeParties = resumeType.parties.zip(resumeType.partiesExternal).map { PartyId(it) }
            val expressionParties = PartyExpr.of(resumeType.unanimous, resumeParties)
            if (!triggeringParties.canAccess(expressionParties)) {
                throw ResumePartyErrorException(node.source)
            }
        }
    }
}
