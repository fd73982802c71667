/*
 * Lambda node whose children are its parameters, body and return type, flagged free of side
 * effects.
 */
package com.valrenia.npl.lang

data class LambdaExpr(
    val parameters: List<TypedIdentifier>,
    val body: Expr,
    val returnType: TypeExpr,
    val capturedLexicals: MutableSet<String> = mutableSetOf(),
) : Expr() {
    override val hasSideEffects = false
    override val producesSideEffects = false
    override val producesLocalizedSideEffects: Boolean = false

    /**
     * Captured lexical names are not returned as children.
     */
    override fun children(): List<ASTNode> = parameters + body + returnType
}
