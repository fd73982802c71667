/*
 * Records one keyed change to a protocol as a mutation event: the key, the new value and the
 * previous value, with time, agents and id.
 */
package com.valrenia.dpl.lang

import java.time.Instant

/**
 * oldValue may be null, and of keeps it null through the safe call instead of copying it.
 */
data class OnProtocolUpdated private constructor(
    override val timestamp: Instant,
    override val agents: List<Agent>,
    override val protocolId: String,
    val key: String,
    val value: Value,
    val oldValue: Value?,
) : ProtocolMutationEvent() {
    companion object {
        /**
         * This is the only way to build the event, because the constructor is private; timestamp
         * defaults to the current instant when omitted.
         */
        fun of(
            timestamp: Instant = Instant.now(),
            agents: List<Agent>,
            protocolId: String,
            key: String,
            value: Value,
            oldValue: Value?,
        ): OnProtocolUpdated =
            OnProtocolUpdated(
                timestamp,
                agents,
                protocolId,
                key,
                // the event keeps its own storage copies of both values
                value.storageCopy(),
                oldValue?.storageCopy(),
            )
    }
}
