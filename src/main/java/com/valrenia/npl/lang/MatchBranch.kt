/*
 * Base node for one match branch; its side-effect flags start false.
 */
package com.valrenia.npl.lang

sealed class MatchBranch(val rhs: Expr) : Expr() {
    override var hasSideEffects = false

    override var producesSideEffects = false

    override var producesLocalizedSideEffects = false

    override fun children(): List<ASTNode> = listOf(rhs)
}
