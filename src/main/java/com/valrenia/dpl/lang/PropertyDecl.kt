/*
 * Declares a property from a typed binding and its initializer, taking its identifier from the
 * binding.
 */
package com.valrenia.dpl.lang

public data class PropertyDecl(public val bind: PropertyTypeDecl, public val expr: Expr) : Declaration() {
    override val identifier: Identifier = bind.typedIdentifier.identifier

    override fun children(): List<Expr> {
        return listOf(bind, expr)
    }
}
