/*
 * Checks that every party named in an assignment rule set exists among the prototype's parties. If
 * any does not, it throws IllegalArgumentException naming the unknown parties.
 */
package com.valrenia.npl.party.assignment.validation

import com.valrenia.npl.party.assignment.models.PartyAssignmentRules
import com.valrenia.npl.party.assignment.models.PartyName

object PartyAssignmentRulesValidator {
    fun validateParties(
        partyRules: PartyAssignmentRules,
        protoParties: List<String>,
    ) {
        val actualParties = protoParties.map { PartyName(it) }.toSet()
        val ruleParties = partyRules.partyRuleSetMap.keys.toSet()

        // Prototype parties without a rule are allowed. Rules for {a, b} against prototype parties
        // [a] report {b}.
        if (!actualParties.containsAll(ruleParties)) {
            val nonExistent = ruleParties - actualParties
            throw IllegalArgumentException(
                "Invalid Party/Parties [$nonExistent] " +
                    "specified on party assignment for rule [${partyRules.untaggedPrototypeId}]",
            )
        }
    }
}
