/*
 * A party literal holding a string value; it is a leaf with no children.
 */
package com.valrenia.npl.lang

data class PartyLiteralExpr(override val value: String) : ValueExpr() {
    override fun children(): List<Expr> = emptyList()
}
