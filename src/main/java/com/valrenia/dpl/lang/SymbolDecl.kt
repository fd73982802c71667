/*
 * Symbol declaration holding only an identifier, yet reporting no children, not even that
 * identifier.
 */
package com.valrenia.dpl.lang

data class SymbolDecl(override val identifier: Identifier) : Declaration() {
    override fun children() = emptyList<Declaration>()
}
