/*
 * For one prototype id, holds assignment rule sets keyed by string; empty by default.
 */
package com.valrenia.npl.migration

data class PartyAssignmentRuleset(
    val prototypeId: String,
    val partyRuleset: Map<String, Set<AssignmentRule>> = emptyMap(),
)
