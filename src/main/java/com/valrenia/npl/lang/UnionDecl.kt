/*
 * Annotatable union declaration over type expressions; the child nodes are the identifier followed
 * by the types, without template parameters or annotations.
 */
package com.valrenia.npl.lang

data class UnionDecl(
    override val identifier: Identifier,
    override val templateParameters: List<Identifier> = listOf(),
    val types: List<TypeExpr> = listOf(),
    override val annotations: List<AnnotationStmt> = listOf()
) : Declaration(), SupportsAnnotation {

    override fun children(): List<ASTNode> = listOf(identifier) + types
}
