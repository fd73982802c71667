/*
 * YAML root of protocol rules; entries that convert to equal rules collapse into one.
 */
package com.valrenia.npl.party.assignment.models

data class PartyAssignmentsYaml(
    val ruleset: Set<PartyAssignmentRulesYaml> = emptySet(),
) {
    fun toPartyAssignments(): PartyAssignments = PartyAssignments(ruleset.map { it.toPartyAssignmentRules() }.toSet())
}
