/*
 * Declaration node that binds a typed identifier to an expression.
 */
package com.valrenia.dpl.lang

data class ConstDecl(val bind: TypedIdentifier, val expr: Expr) : Declaration() {
    override val identifier: Identifier = bind.identifier
    /**
     * Children are listed as the binding first, then the expression.
     */
    override fun children(): List<Expr> = listOf(bind, expr)
}
