/*
 * Builds PartyAssignmentsYaml from a parsed document tree. Each top-level field is a rule id that
 * maps party names to constraint objects keyed by rule type, and each constraint holds entity
 * claims and optional access claims. deserialize reads the tree once, then extractPartyRules,
 * extractConstraints, extractClaimConstraints and extractClaims each handle one nesting level. No
 * state is kept between calls, and malformed input ends in an exception.
 */
package com.valrenia.npl.party.assignment.parsing

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import com.valrenia.npl.party.assignment.models.ClaimConstraintsYaml
import com.valrenia.npl.party.assignment.models.PartyAssignmentRulesYaml
import com.valrenia.npl.party.assignment.models.PartyAssignmentsYaml
import com.valrenia.npl.party.assignment.models.PartyName
import com.valrenia.npl.party.assignment.models.RuleSetYaml
import java.util.EnumMap

class PartyAssignmentRulesYamlDeserializer : JsonDeserializer<PartyAssignmentsYaml>() {

    companion object {
        private const val RULE_TYPE_SET = "set"
        private const val RULE_TYPE_REQUIRE = "require"
        private const val RULE_TYPE_EXTRACT = "extract"
        private const val RULE_CLAIMS_ENTITY = "entity"
        private const val RULE_CLAIMS_ACCESS = "access"
    }

    override fun deserialize(parser: JsonParser, ctx: DeserializationContext): PartyAssignmentsYaml {
        val obj: JsonNode = parser.readValueAsTree()

        // Only an object is accepted at the top level, so a list fails with a message naming
        // ARRAY.
        require(obj.isObject) { "Malformed Yaml - Rules is not an object (${obj.nodeType.name})" }

        val partyRulesSet = mutableSetOf<PartyAssignmentRulesYaml>()
        if (!obj.isEmpty) {
            obj.fields().forEachRemaining {
                val ruleId = it.key
                // Results collect into a set, so rules that compare equal collapse into one.
                partyRulesSet += PartyAssignmentRulesYaml(ruleId, extractPartyRules(it.value, ruleId))
            }
        }

        return PartyAssignmentsYaml(partyRulesSet)
    }

    /**
     * Each field becomes one party entry, and a node with no fields yields an empty map.
     */
    internal fun extractPartyRules(partyRulesNode: JsonNode, ruleId: String): MutableMap<PartyName, RuleSetYaml> {
        val partyRules = mutableMapOf<PartyName, RuleSetYaml>()
        partyRulesNode.fields().forEachRemaining {
            partyRules[PartyName(it.key)] = extractConstraints(it.value, ruleId)
        }
        return partyRules
    }

    internal fun extractConstraints(constraintsNode: JsonNode, ruleId: String): RuleSetYaml {
        val ruleTypes = constraintsNode.fieldNames().asSequence().toList()

        // Set and extract cannot appear on the same party's rules, but require may appear with
        // either.
        if (ruleTypes.contains(RULE_TYPE_SET) && ruleTypes.contains(RULE_TYPE_EXTRACT)) {
            throw IllegalStateException("Invalid rule type combination [$RULE_TYPE_SET, $RULE_TYPE_EXTRACT] on rule '$ruleId'.")
        }

        val constraintRules = EnumMap<RuleSetYaml.Type, ClaimConstraintsYaml>(RuleSetYaml.Type::class.java)
        // Keys are upper-cased and matched to RuleSetYaml.Type, so "require" looks up REQUIRE; a
        // key with no matching constant makes valueOf throw IllegalArgumentException.
        constraintsNode.fields().forEachRemaining { rulesetObj ->
            constraintRules[RuleSetYaml.Type.valueOf(
                rulesetObj.key.uppercase(),
            )] = extractClaimConstraints(rulesetObj.value)
        }

        return RuleSetYaml(constraintRules)
    }

    /**
     * The object form keeps each claim's listed values, so {role: [admin, user]} gives role mapped
     * to {admin, user}, while the array form [role] gives role mapped to an empty set; a repeated
     * name keeps its last entry.
     */
    private fun extractClaims(claimsNode: JsonNode): Map<String, Set<String>> {
        val claimsMap = when {
            claimsNode.isObject -> claimsNode.fields()
                .asSequence()
                .associate {
                    it.key to it.value.elements().asSequence().map { node -> node.textValue() }.toSet()
                }

            // A plain list names claims without any required values
            claimsNode.isArray -> claimsNode.elements()
                .asSequence()
                .associate {
                    it.textValue() to emptySet<String>().toSet()
                }

            else -> throw Exception("Incorrect format for claims")
        }

        return claimsMap.toMap()
    }

    internal fun extractClaimConstraints(claimsNode: JsonNode): ClaimConstraintsYaml {
        val entity = extractClaims(claimsNode.get(RULE_CLAIMS_ENTITY))
        // Access is optional and defaults to an empty map, while entity is read without a presence
        // check.
        val access = if (claimsNode.has(RULE_CLAIMS_ACCESS)) {
            extractClaims(claimsNode.get(RULE_CLAIMS_ACCESS))
        } else {
            emptyMap()
        }

        return ClaimConstraintsYaml(entity, access)
    }
}
