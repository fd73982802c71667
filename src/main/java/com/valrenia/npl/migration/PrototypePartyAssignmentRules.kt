/*
 * Top-level set of per-prototype rulesets; equal rulesets collapse, since this is a data-class
 * set.
 */
package com.valrenia.npl.migration

data class PrototypePartyAssignmentRules(
    val prototypePartyAssignmentRules: Set<PartyAssignmentRuleset> = emptySet(),
)
