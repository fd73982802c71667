/*
 * Records that a protocol takes on a new state value; the factory defaults the timestamp to now
 * and stores become.storageCopy() rather than the value it was given.
 */
package com.valrenia.dpl.lang

import java.time.Instant

data class OnProtocolBecome private constructor(
    override val timestamp: Instant,
    override val agents: List<Agent>,
    override val protocolId: String,
    val become: StateValue,
) : ProtocolMutationEvent() {
    companion object {
        fun of(
            timestamp: Instant = Instant.now(),
            agents: List<Agent>,
            protocolId: String,
            become: StateValue,
        ): OnProtocolBecome = OnProtocolBecome(timestamp, agents, protocolId, become.storageCopy())
    }
}
