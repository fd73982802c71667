package com.valrenia.platform.storage

import com.valrenia.npl.party.assignment.models.PartyAssignments

/**
 * The store of the party assignment rules, supplied by the host.
 */
interface PartyAssignmentRulesStorage {
    fun truncate(tx: Transaction)

    fun insert(tx: Transaction, rules: PartyAssignments)

    fun selectPartyAssignments(tx: Transaction): PartyAssignments
}
