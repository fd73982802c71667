/*
 * Block expression whose children are its statements, starting out marked as having side effects.
 */
package com.valrenia.dpl.lang

data class BlockExpr(val updates: List<Statement>) : Expr() {
    override fun children(): List<Statement> = updates
    override var hasSideEffects: Boolean = true
}
