/*
 * Wraps an Identifier as a PartyIdentifier variant; data-class equality compares party.
 */
package com.valrenia.npl.lang

data class ExternalParty(override val party: Identifier) : PartyIdentifier()
