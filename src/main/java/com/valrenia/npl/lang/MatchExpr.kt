/*
 * Holds a match expression's subject and branches; the subject comes first, then every branch, in
 * children.
 */
package com.valrenia.npl.lang

data class MatchExpr(
    val match: Expr,
    val cases: List<MatchBranch>
) : Expr() {
    override var hasSideEffects: Boolean = false
    override var producesSideEffects = false
    override var producesLocalizedSideEffects = false
    /**
     * The match analyzer sets this from its match context after every branch has been visited.
     */
    var exhaustive: Boolean = false

    override fun children(): List<Expr> = listOf(match) + cases
}
