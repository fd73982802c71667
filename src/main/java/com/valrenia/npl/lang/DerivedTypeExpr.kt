package com.valrenia.npl.lang

/**
 * If we are referring a derived type.
 */
data class DerivedTypeExpr(
    val outerIdentifier: Identifier,
    val innerIdentifier: Identifier,
    override var type: TypeRef = UnknownTypeRef,
) : TypeExpr(type) {
    /**
     * The outer identifier comes before the inner one, following the qualified reference.
     */
    override fun children() = listOf(outerIdentifier, innerIdentifier)
}
