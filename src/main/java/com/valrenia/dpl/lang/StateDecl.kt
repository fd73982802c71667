/*
 * State declaration pairing an identifier with a modifier; its children list holds only the
 * identifier.
 */
package com.valrenia.dpl.lang

data class StateDecl(override val identifier: Identifier, val modifier: StateModifier) : Declaration() {
    override fun children(): List<Identifier> = listOf(identifier)
}
