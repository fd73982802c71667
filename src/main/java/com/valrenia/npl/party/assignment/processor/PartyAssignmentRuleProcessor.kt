/*
 * Builds the name-to-party map for a protocol from party rules, token claims and caller-supplied
 * parties. constructParties runs three steps in a fixed order. First, parties with a construction
 * rule are built from fixed or extracted claims. Second, those rule-built parties take precedence
 * while each bound name is filled. Third, each rule's validation rule is checked against the party
 * finally chosen. The processor keeps no state between calls.
 */
package com.valrenia.npl.party.assignment.processor

import com.valrenia.npl.lang.Claims
import com.valrenia.npl.lang.PartyValue
import com.valrenia.npl.lang.runtime.MissingPartyRuntimeErrorException
import com.valrenia.npl.lang.runtime.PartyArityRuntimeErrorException
import com.valrenia.npl.lang.runtime.PartyAssignmentErrorException
import com.valrenia.npl.party.assignment.models.ClaimConstraints
import com.valrenia.npl.party.assignment.models.PartyName
import com.valrenia.npl.party.assignment.models.RuleSet

class PartyAssignmentRuleProcessor() {
    fun constructParties(
        rules: Map<PartyName, RuleSet>,
        parties: List<PartyValue>,
        claims: Claims,
        boundPartyNames: Set<String>,
    ): Map<PartyName, PartyValue> {
        // Rule-built parties must exist first so that determineEffectiveParties can give them
        // precedence over provided parties.
        val ruleBasedPartiesByName = constructPartiesFromRules(rules, claims)
        val effectivePartiesByName = determineEffectiveParties(parties, ruleBasedPartiesByName, boundPartyNames)
        // Runs after assignment because validation rules are checked against effective parties,
        // including ones supplied by the caller rather than built from rules.
        assertRequiredClaims(rules, effectivePartiesByName)
        return effectivePartiesByName
    }

    fun constructPartiesFromRules(
        ruleSet: Map<PartyName, RuleSet>,
        claims: Claims,
    ): Map<PartyName, PartyValue> =
        ruleSet.mapNotNull { (partyName, ruleset) ->
            ruleset.constructionRule?.let { constructionClaims ->
                val partyValue = constructPartyValue(constructionClaims, claims)
                partyName to partyValue
            }
        }.toMap()

    private fun constructPartyValue(
        rule: Pair<RuleSet.Type, ClaimConstraints>,
        jwtClaims: Claims,
    ): PartyValue {
        val (type, constraint) = rule
        return when (type) {
            // SET takes the constraint's claims as given and ignores the token claims.
            RuleSet.Type.SET -> partyValue(Claims(constraint.entity), Claims(constraint.access))
            RuleSet.Type.EXTRACT -> {
                val entityClaims =
                    Claims(
                        constraint.entity.keys.associate {
                            // EXTRACT uses only the constraint's keys, taking each value from the
                            // token claims instead. A key absent from the token throws
                            // IllegalStateException.
                            it to (jwtClaims.value[it] ?: error("Failed to extract entity claim: $it"))
                        },
                    )

                val accessClaims =
                    Claims(
                        constraint.access.keys.associate {
                            it to (jwtClaims.value[it] ?: error("Failed to extract access claim: $it"))
                        },
                    )

                partyValue(entityClaims, accessClaims)
            }
            // A construction rule of type REQUIRE cannot build a party, so meeting one here throws
            // IllegalStateException.
            RuleSet.Type.REQUIRE -> error("Rule Type 'REQUIRE' encountered during party construction.")
        }
    }

    // A party holds one claims map: the entity and access claims are joined into it.
    private fun partyValue(
        entity: Claims,
        access: Claims,
    ): PartyValue = PartyValue(Claims(*(entity.value.toList() + access.value.toList()).toTypedArray()))

    // Rule-based parties take precedence; the remaining bound names are filled from the provided parties in order.
    private fun determineEffectiveParties(
        providedPartyValues: List<PartyValue>,
        ruleBasedPartiesByName: Map<PartyName, PartyValue>,
        boundPartyNames: Set<String>,
    ): Map<PartyName, PartyValue> {
        // Rule-built parties count even if their name is not bound. With 3 bound names, 2 provided
        // and 2 rule-built parties, the count is 4, which is above 3, so this throws.
        val partyCount = providedPartyValues.size + ruleBasedPartiesByName.size
        if (boundPartyNames.size < partyCount) {
            throw PartyArityRuntimeErrorException(boundPartyNames.size, partyCount)
        }
        // The index advances only for names without a rule-built party. With bound {a, b, c}, b
        // rule-built and provided [x, y], the result is a=x, b=rule, c=y.
        var currentIdx = 0
        return boundPartyNames
            .associate { name ->
                val partyName = PartyName(name)
                val value =
                    (
                        if (ruleBasedPartiesByName.containsKey(partyName)) {
                            ruleBasedPartiesByName[partyName]
                        } else if (currentIdx < providedPartyValues.size) {
                            providedPartyValues[currentIdx++]
                        } else {
                            null
                        }
                    ) ?: throw MissingPartyRuntimeErrorException(name)
                partyName to value
            }
    }

    private fun assertRequiredClaims(
        rules: Map<PartyName, RuleSet>,
        effectiveParties: Map<PartyName, PartyValue>,
    ) {
        rules.forEach { (partyName, ruleset) ->
            val rule = ruleset.validationRule
            // Every rule's name must have an effective party. A name that was never bound throws
            // IllegalStateException, even when its rule set has no validation rule.
            val effectiveParty =
                effectiveParties[partyName]
                    ?: error("An error has occurred; effective parties provided is null")

            if (rule != null) {
                val partyValue = rule.second
                // The entity and access claims of the validation constraint are merged the same
                // way as for a constructed party.
                val derivedParty = partyValue(Claims(partyValue.entity), Claims(partyValue.access))

                if (!derivedParty.matches(Claims(effectiveParty))) {
                    throw PartyAssignmentErrorException("'REQUIRE' rule criteria not met for '$partyName'.")
                }
            }
        }
    }
}
