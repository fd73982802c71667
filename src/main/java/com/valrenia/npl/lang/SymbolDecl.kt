/*
 * Declares a named symbol with annotations; it reports no child nodes, not even its identifier.
 */
package com.valrenia.npl.lang

data class SymbolDecl(
    override val identifier: Identifier,
    override val annotations: List<AnnotationStmt> = emptyList(),
) : Declaration(), SupportsAnnotation {

    override fun children(): List<Declaration> = emptyList()
}
