/*
 * Struct construction expression; children are the struct identifier followed by the field value
 * expressions, with the field names left out.
 */
package com.valrenia.dpl.lang

data class StructExpr(val struct: Identifier, val fields: List<Pair<String, Expr>>) : Expr() {
    override val hasSideEffects = false
    override fun children(): List<Expr> = listOf(struct) + fields.map { it.second }
}
