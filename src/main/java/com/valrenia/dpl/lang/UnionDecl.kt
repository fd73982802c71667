/*
 * Declares a named union of type expressions; its children are the identifier first, then each
 * type.
 */
package com.valrenia.dpl.lang

data class UnionDecl(
    override val identifier: Identifier,
    val types: List<TypeExpr> = emptyList(),
) : Declaration() {
    override fun children(): List<ASTNode> {
        return listOf(identifier) + types
    }
}
