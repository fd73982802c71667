/*
 * Declares a constant: a typed binding paired with its value expression.
 */
package com.valrenia.npl.lang

data class ConstDecl(
    val bind: TypedIdentifier,
    val expr: Expr,
) : Declaration() {
    override val identifier = bind.identifier

    override fun children() = listOf(bind, expr)
}
