package com.valrenia.dpl.lang

/**
 * An item in a list of parties.
 */
data class ListedParty(override val party: Identifier) : PartyIdentifier()
