/*
 * Wraps a party identifier as an expression with no side effects of any kind; the party is its
 * only child.
 */
package com.valrenia.npl.lang

sealed class PartyIdentifier : Expr() {
    abstract val party: Identifier
    override val hasSideEffects = false
    override val producesSideEffects = false
    override val producesLocalizedSideEffects = false

    override fun children(): List<Identifier> = listOf(party)
}
