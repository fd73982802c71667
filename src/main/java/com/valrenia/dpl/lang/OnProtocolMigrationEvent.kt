/*
 * Records a migration of a protocol to a version as a mutation event, holding the time, agents,
 * protocol id, protocol value and version string.
 */
package com.valrenia.dpl.lang

import java.time.Instant

data class OnProtocolMigrationEvent private constructor(
    override val timestamp: Instant,
    override val agents: List<Agent>,
    override val protocolId: String,
    val protocol: ProtocolValue,
    val version: String,
) : ProtocolMutationEvent() {
    companion object {
        /**
         * This is the only way to build the event, because the constructor is private; timestamp
         * defaults to the current instant, and version is stored as given.
         */
        fun of(
            timestamp: Instant = Instant.now(),
            agents: List<Agent>,
            protocolId: String,
            protocol: ProtocolValue,
            version: String,
        ): OnProtocolMigrationEvent =
            OnProtocolMigrationEvent(
                timestamp,
                agents,
                protocolId,
                // the event keeps its own storage copy of the protocol
                protocol.storageCopy(),
                version,
            )
    }
}
