/*
 * Pairs an identifier with a type expression as an expression node that has no side effects and
 * whose children are both.
 */
package com.valrenia.dpl.lang

data class TypedIdentifier(val identifier: Identifier, val typeExpr: TypeExpr) : Expr() {
    val name: String = identifier.name

    override val hasSideEffects = false

    override fun children(): List<ASTNode> {
        return listOf(identifier, typeExpr)
    }
}
