/*
 * Declares a variable with a typed name and an initializer; its identifier is taken from the typed
 * binding.
 */
package com.valrenia.dpl.lang

data class VariableDecl(val bind: TypedIdentifier, val expr: Expr) : Declaration() {
    override val identifier: Identifier = bind.identifier

    override fun children(): List<Expr> {
        return listOf(bind, expr)
    }
}
