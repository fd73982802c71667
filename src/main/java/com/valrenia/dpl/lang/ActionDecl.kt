/*
 * Abstract base for action declarations; children concatenates parties, parameters and states,
 * then each optional part from start time through return type via listOfOption, in declaration
 * order.
 */
package com.valrenia.dpl.lang

/**
 * Subclasses supply every abstract property; identifier and annotations are left out of children.
 */
sealed class ActionDecl : Declaration(null), SupportsAnnotation {
    abstract override var identifier: Identifier
    abstract override val annotations: List<AnnotationStmt>
    abstract var parties: List<PartyIdentifier>
    abstract var isUnanimous: Boolean
    abstract var parameters: List<TypedIdentifier>
    abstract var states: List<Identifier>
    abstract var startTime: Expr?
    abstract var endTime: Expr?
    abstract var guards: List<GuardStmt>?
    abstract var updates: Expr?
    abstract var returnType: TypeExpr?

    override fun children() = parties + parameters + states + listOfOption(startTime) + listOfOption(endTime) +
        listOfOption(guards) + listOfOption(updates) + listOfOption(returnType)
}
