/*
 * Permission declaration built as an action declaration whose fields are all mutable and have
 * defaults, so it can be constructed empty and assigned afterwards.
 */
package com.valrenia.dpl.lang

/**
 * By default the name is "<anon>", isUnanimous is true, and the timing, guards, updates and return
 * type are null.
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
    override var guards: List<GuardStmt>? = null,
    override var updates: Expr? = null,
    override var returnType: TypeExpr? = null,
) : ActionDecl()
