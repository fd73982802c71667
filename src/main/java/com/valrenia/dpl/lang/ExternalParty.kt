/*
 * PartyIdentifier subtype that carries only the party's identifier.
 */
package com.valrenia.dpl.lang

/**
 * As a data class, two instances are equal when their party identifiers are equal.
 */
data class ExternalParty(override val party: Identifier) : PartyIdentifier()
