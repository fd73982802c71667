/*
 * A leaf expression holding a name, whose qualified name defaults to the name prefixed with a
 * slash, and which reports no children and no side effects.
 */
package com.valrenia.npl.lang

data class Identifier(
    val name: String,
    var typeTraits: TypeTraits = TypeTraits(),
    var isReceiverSyntax: Boolean = false,
    var qualifiedName: String = "/$name",
    var metaTypeRef: DirectMetaTypeRef? = null,
) : Expr() {
    override fun children(): List<Expr> = emptyList()

    override val hasSideEffects: Boolean = false

    override val producesSideEffects: Boolean = false

    override val producesLocalizedSideEffects: Boolean = false
}
