/*
 * Literal holding a party string, which toValue wraps in a PartyValue.
 */
package com.valrenia.npl.lang

data class OpPartyLiteral(override val value: String): OpLiteral<String, PartyValue>() {
    override fun toValue() = PartyValue(value)
}
