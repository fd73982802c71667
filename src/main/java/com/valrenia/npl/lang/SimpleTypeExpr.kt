/*
 * A named type expression whose type stays UnknownTypeRef until assigned.
 */
package com.valrenia.npl.lang

@Suppress("unused")
data class SimpleTypeExpr(
    val identifier: Identifier,
    val parameters: List<TypeExpr> = emptyList(),
    override var type: TypeRef = UnknownTypeRef,
) : TypeExpr(type) {
    /**
     * The identifier comes first, then the parameters in their declared order.
     */
    override fun children(): List<ASTNode> = listOf(identifier) + parameters
}
