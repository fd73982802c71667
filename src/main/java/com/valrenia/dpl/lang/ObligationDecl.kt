/*
 * Models an obligation declaration as an ActionDecl node whose members are all mutable and whose
 * one addition is an optional otherwise clause.
 */
package com.valrenia.dpl.lang

/**
 * Every property has a default, so an instance can be built empty and filled in later; the
 * identifier starts as the placeholder <anon>.
 */
data class ObligationDecl(
    override var identifier: Identifier = Identifier("<anon>"),
    override var annotations: List<AnnotationStmt> = emptyList(),
    override var parties: List<PartyIdentifier> = emptyList(),
    override var isUnanimous: Boolean = true,
    override var parameters: List<TypedIdentifier> = emptyList(),
    override var states: List<Identifier> = emptyList(),
    override var startTime: Expr? = null,
    override var endTime: Expr? = null,
    override var guards: List<GuardStmt>? = null,
    override var updates: Expr? = null,
    override var returnType: TypeExpr? = null,
    var otherwise: BecomeStmt? = null,
) : ActionDecl() {
    /**
     * Puts the otherwise clause after the children ActionDecl reports, so a traversal reaches it
     * last.
     */
    override fun children(): List<ASTNode> {
        return super.children() + listOfOption(otherwise)
    }
}
