/*
 * Declaration of one identifier plus optional annotations; the identifier is its only child.
 */
package com.valrenia.npl.lang

data class IdentifierDecl(override val identifier: Identifier, override val annotations: List<AnnotationStmt> = emptyList()) :
    Declaration(), SupportsAnnotation {
    override fun children(): List<Identifier> = listOf(identifier)
}
