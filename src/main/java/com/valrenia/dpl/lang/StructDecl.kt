/*
 * Struct declaration whose children are the name identifier first, then each typed member in
 * order.
 */
package com.valrenia.dpl.lang

data class StructDecl(override val identifier: Identifier, val members: List<TypedIdentifier>) : Declaration() {
    override fun children(): List<Expr> = listOf(identifier) + members
}
