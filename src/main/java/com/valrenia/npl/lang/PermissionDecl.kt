/*
 * Holds a permission declaration as an ActionDecl. Every field is mutable and has a default, so an
 * instance can be created empty and then filled in step by step.
 */
package com.valrenia.npl.lang

/**
 * When built without arguments, the identifier is "<anon>", isUnanimous is true, and every list is
 * empty.
 */
data class PermissionDecl(
    override var identifier: Identifier = Identifier("<anon>"),
    override var annotations: List<AnnotationStmt> = emptyList(),
    override var parties: List<PartyIdentifier> = emptyList(),
    override var isUnanimous: Boolean = true,
    override var parameters: List<TypedIdentifier> = emptyList(),
    override var states: List<Identifier> = emptyList(),
    override var startTime: Expr? = null,
    override var endTime: Expr? = null,
    override var requirements: List<RequireStmt> = emptyList(),
    override var updates: Expr? = null,
    override var returnType: TypeExpr? = null,
) : ActionDecl()
