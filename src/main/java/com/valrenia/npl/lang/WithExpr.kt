/*
 * Represents an expression pairing a receiver with named field expressions, whose children are the
 * receiver followed by each field value in list order.
 */
package com.valrenia.npl.lang

data class WithExpr(val receiver: Expr, val fields: List<Pair<String, Expr>>, val isCopySyntax: Boolean = false) :
    Expr() {
    override val hasSideEffects: Boolean = false
    override var producesSideEffects: Boolean = false
    override val producesLocalizedSideEffects: Boolean = false

    override fun children(): List<Expr> = listOf(receiver) + fields.map { it.second }
}
