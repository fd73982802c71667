/*
 * Represents a lambda AST node whose children are its parameters, then body, then return type;
 * capturedLexicals is not a child.
 */
package com.valrenia.dpl.lang

data class LambdaExpr(
    val parameters: List<TypedIdentifier>,
    val body: Expr,
    val returnType: TypeExpr,
    val capturedLexicals: MutableSet<String> = mutableSetOf(),
) : Expr() {
    override val hasSideEffects = false

    override fun children(): List<ASTNode> =
        parameters +
            listOf(body) +
            listOfNotNull(returnType)
}
