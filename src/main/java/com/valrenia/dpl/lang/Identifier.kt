/*
 * Leaf expression node for a named identifier, with mutable flags and an optional type reference
 * that can be set after construction.
 */
package com.valrenia.dpl.lang

/**
 * qualifiedName defaults to the name with a leading slash, so "x" becomes "/x".
 */
data class Identifier(
    val name: String,
    var isMember: Boolean = false,
    var isConstant: Boolean = false,
    var isOperator: Boolean = false,
    var isBuiltin: Boolean = false,
    var isMutable: Boolean = true,
    var qualifiedName: String = "/$name",
    var typeRef: TypeRef? = null,
) : Expr() {
    override fun children(): List<Expr> = emptyList()
    override val hasSideEffects = false
}
