package com.valrenia.dpl.lang

data class MatchExpr(
    val match: Expr,
    val cases: List<MatchBranch>,
) : Expr() {
    override var hasSideEffects: Boolean = false

    /**
     * This flag is set true if the expression inside the match block can assert its exhaustive state.
     */
    var exhaustive: Boolean = false

    /**
     * Scrutinee comes first, followed by the branches in source order.
     */
    override fun children(): List<Expr> = listOf(match).plus(cases)
}
