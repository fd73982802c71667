/*
 * Declares a state by identifier and modifier, and its only child is the identifier.
 */
package com.valrenia.npl.lang

data class StateDecl(override val identifier: Identifier, val modifier: StateModifier) : Declaration() {
    override fun children(): List<Identifier> = listOf(identifier)
}
