/*
 * Receiver expression plus named field expressions; its children are the receiver, then each
 * field's expression, without the field names.
 */
package com.valrenia.dpl.lang

data class WithExpr(val receiver: Expr, val fields: List<Pair<String, Expr>>) : Expr() {
    override val hasSideEffects = false

    override fun children(): List<Expr> {
        return listOf(receiver) + fields.map { it.second }
    }
}
