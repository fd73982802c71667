/*
 * Records a protocol's creation as an event that holds its time, agents, id and protocol value.
 */
package com.valrenia.dpl.lang

import java.time.Instant

data class OnProtocolCreated private constructor(
    override val timestamp: Instant,
    override val agents: List<Agent>,
    override val protocolId: String,
    val protocol: ProtocolValue,
) : HasProtocolId() {
    companion object {
        /**
         * This is the only way to build the event, because the constructor is private; timestamp
         * defaults to the current instant when omitted.
         */
        fun of(
            timestamp: Instant = Instant.now(),
            agents: List<Agent>,
            protocolId: String,
            protocol: ProtocolValue,
        ): OnProtocolCreated =
            OnProtocolCreated(
                timestamp,
                agents,
                protocolId,
                // the event keeps its own storage copy of the protocol
                protocol.storageCopy(),
            )
    }
}
