/*
 * Block node whose statement list is its children. Its side-effect flags start true, and its
 * localized flag starts false.
 */
package com.valrenia.npl.lang

data class BlockExpr(val updates: MutableList<Statement>): Expr() {
    override val hasSideEffects = true
    override var producesSideEffects = true
    override var producesLocalizedSideEffects = false
    override fun children(): List<Statement> = updates
}
