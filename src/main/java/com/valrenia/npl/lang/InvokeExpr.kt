/*
 * Models a call: its children are the callee, then the type arguments, then the argument values in
 * order, without the argument names.
 */
package com.valrenia.npl.lang

data class InvokeExpr(
    val callee: Expr,
    val typeArguments: List<TypeExpr>,
    var optionallyNamedArguments: List<Pair<String?, Expr>>,
) : Expr() {
    /**
     * Declared var, so these effect flags can be reassigned after construction.
     */
    override var hasSideEffects: Boolean = false
    override var producesSideEffects: Boolean = false
    override val producesLocalizedSideEffects: Boolean = false

    var actualArgumentsType: List<TypeInstanceRef> = listOf()

    override fun children(): List<ASTNode> =
        listOf(callee) + typeArguments + optionallyNamedArguments.map { it.second }
}
