/*
 * Records that a protocol was signed, as a mutation event listing the signatories alongside the
 * time, agents and id.
 */
package com.valrenia.dpl.lang

import java.time.Instant

/**
 * Unlike the other events, signatories are stored as given with no storageCopy; the constructor's
 * own timestamp default never applies through of, which always passes one.
 */
@Deprecated("retained for deserializing historical events")
data class OnProtocolSigned private constructor(
    override val timestamp: Instant = Instant.now(),
    override val agents: List<Agent>,
    override val protocolId: String,
    val signatories: List<Agent>,
) : ProtocolMutationEvent() {
    companion object {
        /**
         * signatories defaults to an empty list when omitted.
         */
        fun of(
            timestamp: Instant = Instant.now(),
            agents: List<Agent>,
            protocolId: String,
            signatories: List<Agent> = emptyList(),
        ): OnProtocolSigned =
            OnProtocolSigned(
                timestamp,
                agents,
                protocolId,
                signatories,
            )
    }
}
