/*
 * Call expression node whose children list the callee, then the type parameters, then the
 * arguments.
 */
package com.valrenia.dpl.lang

data class InvokeExpr(
    val callee: Expr,
    val typeParams: List<TypeExpr>,
    val arguments: List<Expr>,
) : Expr() {
    override fun children(): List<ASTNode> = listOfNotNull(callee) + typeParams + arguments

    override var hasSideEffects = false
}
