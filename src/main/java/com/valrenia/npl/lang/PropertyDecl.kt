/*
 * Pairs a constructor parameter with an initializer expression. The name comes from the parameter,
 * and side effects come only from the expression.
 */
package com.valrenia.npl.lang

data class PropertyDecl(
    val bind: ConstructorParameterDecl,
    val expr: Expr,
) : Declaration() {
    override fun children(): List<ASTNode> = listOf(bind, expr)
    override val identifier = bind.typedIdentifier.identifier
    override fun producesSideEffects(): Boolean = expr.producesSideEffects
}
