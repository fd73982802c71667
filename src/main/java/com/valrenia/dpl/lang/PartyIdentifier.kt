/*
 * Base expression for a party reference whose single child is the party identifier.
 */
package com.valrenia.dpl.lang

sealed class PartyIdentifier : Expr() {
    abstract val party: Identifier

    override fun children() =
        listOf(
            party,
        )

    override val hasSideEffects: Boolean = false
}
