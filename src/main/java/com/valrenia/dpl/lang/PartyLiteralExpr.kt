/*
 * Value expression holding a party as a string, with no children.
 */
package com.valrenia.dpl.lang

data class PartyLiteralExpr(
    override val value: String,
) : ValueExpr() {
    override fun children(): List<Expr> = emptyList()
}
