/*
 * Pairs a user id with the party value it acts for.
 */
package com.valrenia.dpl.lang

data class Agent(val userId: String, val partyValue: PartyValue) {
    constructor(userId: String, party: String) : this(userId, PartyValue(party))

    companion object {
        val SYSTEM: Agent = MultiAgent.SYSTEM.single()

        // Uses the fixed id "<implicit>" for any party given.
        fun implicitId(party: String): Agent = Agent("<implicit>", party)
    }
}
