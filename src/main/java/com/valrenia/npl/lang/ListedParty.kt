/*
 * Party identifier that simply wraps one named identifier.
 */
package com.valrenia.npl.lang

data class ListedParty(override val party: Identifier) : PartyIdentifier()
