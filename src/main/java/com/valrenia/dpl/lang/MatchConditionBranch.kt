/*
 * A conditional match branch; its children are the right side, then the condition.
 */
package com.valrenia.dpl.lang

class MatchConditionBranch(
    val condition: Expr,
    right: Expr,
) : MatchBranch(right) {
    override fun children(): List<ASTNode> =
        super.children().plus(condition)
}
