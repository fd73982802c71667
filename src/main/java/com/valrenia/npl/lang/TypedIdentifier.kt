/*
 * Declaration that pairs an identifier with a type expression and qualifiers, and precomputes one
 * flag for each qualifier kind it checks.
 */
package com.valrenia.npl.lang

data class TypedIdentifier(
    override val identifier: Identifier,
    val typeExpr: TypeExpr,
    val qualifiers: List<Qualifier> = listOf()
) : Declaration() {

    val name: String = identifier.name
    val hasVararg = qualifiers.any { it is VarargQualifier }
    val hasPrivate = qualifiers.any { it is PrivateQualifier }
    val hasVar = qualifiers.any { it is VarQualifier }
    val hasOptional = qualifiers.any { it is OptionalQualifier }

    /**
     * Qualifiers are not listed as child nodes.
     */
    override fun children(): List<ASTNode> = listOf(identifier, typeExpr)

}
