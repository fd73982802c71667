/*
 * Base for match branches, each holding one right-hand expression as its child.
 */
package com.valrenia.dpl.lang

sealed class MatchBranch(val rhs: Expr) : Expr() {
    override var hasSideEffects: Boolean = false

    override fun children(): List<ASTNode> =
        listOf(rhs)
}
