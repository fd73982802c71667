/*
 * For-loop AST node; side effects come from body or binding, localized side effects only from the
 * body.
 */
package com.valrenia.npl.lang

data class ForStmt(
    val bind: ForStmtElementDecl,
    val body: Expr
) : Statement() {
    override fun children() = listOf<ASTNode>(bind, body)
    override fun producesSideEffects() = body.producesSideEffects || bind.producesSideEffects()
    override fun producesLocalizedSideEffects() = body.producesLocalizedSideEffects
}
