/*
 * Type-test node whose only child is the tested type expression.
 */
package com.valrenia.dpl.lang

data class IsExpr(
    val typeExpr: TypeExpr,
) : Expr() {
    override fun children(): List<ASTNode> = listOf(typeExpr)

    override var hasSideEffects = false
}
