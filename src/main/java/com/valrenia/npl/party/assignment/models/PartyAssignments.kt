/*
 * Top-level set of per-protocol rules, in which equal PartyAssignmentRules entries are kept once.
 */
package com.valrenia.npl.party.assignment.models

import com.fasterxml.jackson.annotation.JsonCreator

data class PartyAssignments
    @JsonCreator
    constructor(
        val ruleSet: Set<PartyAssignmentRules> = emptySet(),
    )
