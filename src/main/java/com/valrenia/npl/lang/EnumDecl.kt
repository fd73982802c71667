/*
 * Enum declaration node whose children are its name identifier followed by its variant
 * identifiers, in order.
 */
package com.valrenia.npl.lang

data class EnumDecl(
    override val identifier: Identifier,
    val variants: List<Identifier>,
    override val annotations: List<AnnotationStmt> = emptyList(),
) : Declaration(), SupportsAnnotation {
    override fun children(): List<Identifier> = listOf(identifier) + variants
}
