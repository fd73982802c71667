/*
 * Parses party assignment rules from YAML, validates them against a protocol's parties, and
 * applies them to caller claims. The parser produces a rule set for each protocol, keyed by party
 * name. The validator compares those keys with a list of party names. The processor builds a
 * PartyValue for each party from the caller's claims. The rules are parsed once into a field and
 * used by every test.
 */
package com.valrenia.npl.party

import com.valrenia.npl.lang.Claims
import com.valrenia.npl.lang.PartyValue
import com.valrenia.npl.lang.runtime.PartyAssignmentErrorException
import com.valrenia.npl.party.assignment.models.PartyName
import com.valrenia.npl.party.assignment.parsing.PartyAssignmentRulesParser
import com.valrenia.npl.party.assignment.parsing.SchemaViolationException
import com.valrenia.npl.party.assignment.processor.PartyAssignmentRuleProcessor
import com.valrenia.npl.party.assignment.validation.PartyAssignmentRulesValidator
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class PartyAssignmentRulesTest {
    /**
     * issuer receives fixed claims (organization acme, role issuer). payee copies organization and
     * department from the caller, and its department has to be finance.
     */
    private val rulesYaml =
        """
        com.acme.Iou:
          issuer:
            set:
              entity:
                organization: [ acme ]
              access:
                role: [ issuer ]
          payee:
            extract:
              entity: [ organization, department ]
            require:
              entity:
                department: [ finance ]
        """.trimIndent()

    /**
     * single() requires the YAML to describe exactly one protocol.
     */
    private val rules = PartyAssignmentRulesParser.parseYamlString(rulesYaml).toPartyAssignments().ruleSet.single()

    @Test
    fun `rules parse to the protocol's party assignments and pass its parties`() {
        assertEquals("/com/acme/Iou", rules.untaggedPrototypeId.toString())
        assertEquals(setOf(PartyName("issuer"), PartyName("payee")), rules.partyRuleSetMap.keys)
        // getProtoId adds the given tag in front of the untagged id: v1 gives /v1?/com/acme/Iou.
        assertEquals("/v1?/com/acme/Iou", rules.getProtoId("v1").toString())
        // Passing means no exception is thrown, since the call returns nothing that is checked.
        PartyAssignmentRulesValidator.validateParties(rules, listOf("issuer", "payee"))
    }

    @Test
    fun `a rule for a party the protocol lacks fails validation`() {
        // payee has a rule but is missing from the protocol's party list, so validation throws.
        assertThrows<IllegalArgumentException> { PartyAssignmentRulesValidator.validateParties(rules, listOf("issuer", "lender")) }
    }

    @Test
    fun `yaml off the schema is rejected`() {
        assertThrows<SchemaViolationException> {
            // assign is not one of the rule kinds the schema allows.
            PartyAssignmentRulesParser.parseYamlString("com.acme.Iou:\n  issuer:\n    assign:\n      entity: [ organization ]\n")
        }
        assertThrows<SchemaViolationException> {
            // access has to map claim names to values; a bare list of names is refused.
            PartyAssignmentRulesParser.parseYamlString("com.acme.Iou:\n  issuer:\n    set:\n      access: [ role ]\n")
        }
    }

    @Test
    fun `parties are set and extracted from the claims, and a failed require is refused`() {
        val claims = Claims("organization" to setOf("bank"), "department" to setOf("finance"))
        // With claims organization bank and department finance, issuer gets its fixed claims, not
        // the caller's.
        val parties = PartyAssignmentRuleProcessor().constructParties(rules.partyRuleSetMap, emptyList(), claims, setOf("issuer", "payee"))
        assertEquals(PartyValue(Claims("organization" to setOf("acme"), "role" to setOf("issuer"))), parties[PartyName("issuer")])
        // payee extracts both claims the caller has, so its value equals the caller's claims as
        // given.
        assertEquals(PartyValue(claims), parties[PartyName("payee")])

        assertThrows<PartyAssignmentErrorException> {
            PartyAssignmentRuleProcessor().constructParties(
                rules.partyRuleSetMap, emptyList(), Claims("organization" to setOf("bank"), "department" to setOf("sales")), setOf("issuer", "payee"),
            )
        }
    }
}
