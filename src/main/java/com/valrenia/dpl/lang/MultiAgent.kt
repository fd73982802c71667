/*
 * Pairs a user id with a set of parties and narrows it to an Agent that acts for one of those
 * parties.
 */
package com.valrenia.dpl.lang

// Agent with access to multiple parties
data class MultiAgent(
    val userId: String,
    val parties: Set<PartyValue>,
) {
    @Suppress("UNUSED")
    constructor(userId: String, vararg parties: String) : this(userId, parties.map(::PartyValue).toSet())

    /**
     * Throws unless the set holds exactly one party.
     */
    fun single(): Agent = Agent(userId, parties.single())

    fun single(partyValue: PartyValue): Agent {
        // Throws IllegalStateException when the chosen party is not in this agent's set.
        check(parties.contains(partyValue))
        return Agent(userId, partyValue)
    }

    @Suppress("UNUSED")
    val isSingle: Boolean
        get() = parties.size == 1

    companion object {
        val SYSTEM = MultiAgent("<system>", "<system>")
    }
}
