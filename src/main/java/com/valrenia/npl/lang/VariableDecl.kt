/*
 * Represents a declaration binding a typed identifier to an initializer, whose side effects are
 * exactly those of the initializer.
 */
package com.valrenia.npl.lang

data class VariableDecl(
    val bind: TypedIdentifier,
    val expr: Expr,
) : Declaration() {
    override val identifier: Identifier = bind.identifier

    override fun children(): List<ASTNode> = listOf(bind, expr)

    override fun producesSideEffects(): Boolean = expr.producesSideEffects

    override fun producesLocalizedSideEffects(): Boolean = expr.producesLocalizedSideEffects
}
