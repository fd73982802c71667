/*
 * Match branch whose condition is listed after the right-hand side among children.
 */
package com.valrenia.npl.lang

class MatchConditionBranch(val condition: Expr, right: Expr) : MatchBranch(right) {
    override fun children(): List<ASTNode> = super.children() + condition
}
