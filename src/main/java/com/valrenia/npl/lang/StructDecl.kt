/*
 * Holds the parsed form of a struct declaration, with its template parameters, typed members, doc
 * text and annotations.
 */
package com.valrenia.npl.lang

data class StructDecl(
    override val identifier: Identifier,
    override val templateParameters: List<Identifier> = emptyList(),
    val members: List<TypedIdentifier>,
    override val doc: String? = null,
    override val annotations: List<AnnotationStmt> = emptyList(),
) : Declaration(), SupportsDocComment, SupportsAnnotation {

    /**
     * Template parameters are not listed among the children.
     */
    override fun children(): List<@JvmWildcard ASTNode> = listOf(identifier) + members
}
