/*
 * Describes an obligation as an action declaration whose fields can all be reassigned, plus an
 * optional otherwise transition held as a BecomeStmt.
 */
package com.valrenia.npl.lang

data class ObligationDecl(
    override var identifier: Identifier = Identifier("<anon>"),
    override var annotations: List<AnnotationStmt> = listOf(),
    override var parties: List<PartyIdentifier> = listOf(),
    override var isUnanimous: Boolean = true,
    override var parameters: List<TypedIdentifier> = listOf(),
    override var states: List<Identifier> = listOf(),
    override var startTime: Expr? = null,
    override var endTime: Expr? = null,
    override var requirements: List<RequireStmt> = listOf(),
    override var updates: Expr? = null,
    override var returnType: TypeExpr? = null,
    var otherwise: BecomeStmt? = null
) : ActionDecl() {

    /**
     * Traversal sees the inherited children first, followed by whatever listOfOption yields for
     * otherwise.
     */
    override fun children(): List<ASTNode> = super.children() + listOfOption(otherwise)
}
