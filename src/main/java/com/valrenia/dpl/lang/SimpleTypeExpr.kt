/*
 * Named type reference with optional type arguments; type stays UnknownType until assigned.
 */
package com.valrenia.dpl.lang

data class SimpleTypeExpr(
    val identifier: Identifier,
    val parameters: List<TypeExpr> = emptyList(),
    override var type: TypeOrTypeRef = UnknownType,
) : TypeExpr(type) {

    /**
     * Children list the identifier first, then each type argument in order.
     */
    override fun children(): List<ASTNode> =
        listOf(identifier) + parameters
}
