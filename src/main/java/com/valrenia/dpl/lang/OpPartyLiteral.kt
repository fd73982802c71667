/*
 * String literal naming a party, which toValue wraps in a PartyValue.
 */
package com.valrenia.dpl.lang

public data class OpPartyLiteral(override val value: String) : OpLiteral<String, PartyValue>() {
    override fun storageCopy(): OpPartyLiteral = this

    override fun toValue(): PartyValue = PartyValue(value)
}
