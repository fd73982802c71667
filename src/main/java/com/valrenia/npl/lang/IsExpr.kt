/*
 * Type-test node with the tested type as its sole child, flagged free of side effects.
 */
package com.valrenia.npl.lang

data class IsExpr(
    val typeExpr: TypeExpr,
) : Expr() {
    override val hasSideEffects = false
    override val producesSideEffects = false
    override val producesLocalizedSideEffects: Boolean = false

    override fun children(): List<ASTNode> = listOf(typeExpr)
}
