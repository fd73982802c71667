/*
 * YAML form of one protocol's rules; conversion turns the protocol name into a package-path id and
 * converts each party's rule set under the same key.
 */
package com.valrenia.npl.party.assignment.models

data class PartyAssignmentRulesYaml(
    val protocolQName: String,
    val constraints: Map<PartyName, RuleSetYaml> = emptyMap(),
) {
    fun toPartyAssignmentRules(): PartyAssignmentRules =
        PartyAssignmentRules(
            untaggedPrototypeId = UntaggedPrototypeId(protocolQName.toPackagePath()),
            partyRuleSetMap = constraints.map { (key, value) -> key to value.toRuleSet() }.toMap(),
        )
}
