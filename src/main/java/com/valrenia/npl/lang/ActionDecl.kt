/*
 * Declares the abstract shape of an action: parties, parameters, guarding states, optional time
 * window, requirements, update expression and return type. `children()` concatenates these in a
 * fixed order, adding each nullable part through `listOfOption`.
 */
package com.valrenia.npl.lang

/** Action declaration */
sealed class ActionDecl : Declaration(), SupportsAnnotation {
    abstract override var identifier: Identifier

    abstract override val annotations: List<AnnotationStmt>

    abstract var parties: List<PartyIdentifier>

    abstract var isUnanimous: Boolean

    abstract var parameters: List<TypedIdentifier>

    abstract var states: List<Identifier>

    /**
     * Nullable, like `endTime`, `updates` and `returnType`; these enter `children()` only through
     * `listOfOption`.
     */
    abstract var startTime: Expr?

    abstract var endTime: Expr?

    abstract var requirements: List<RequireStmt>

    abstract var updates: Expr?

    /** If a return type is explicitly specified, this represents that type. */
    abstract var returnType: TypeExpr?

    override fun children(): List<ASTNode> =
        parties +
            parameters +
            states +
            listOfOption(startTime) +
            listOfOption(endTime) +
            requirements +
            listOfOption(updates) +
            listOfOption(returnType)
}
