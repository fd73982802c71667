/*
 * Records a named notification kernel event for a protocol, with its arguments and a nullable
 * resume string; the factory defaults the timestamp to now and stores storageCopy() results of the
 * arguments.
 */
package com.valrenia.dpl.lang

import java.time.Instant

data class OnNotifyEvent private constructor(
    override val timestamp: Instant,
    override val agents: List<Agent>,
    val name: String,
    val arguments: List<Value>,
    val protocolId: String,
    val resume: String?,
) : KernelEvent() {
    companion object {
        fun of(
            timestamp: Instant = Instant.now(),
            agents: List<Agent>,
            name: String,
            arguments: List<Value>,
            protocolId: String,
            resume: String?,
        ): OnNotifyEvent =
            OnNotifyEvent(
                timestamp,
                agents,
                name,
                arguments.map {
                    // The argument list is rebuilt from storageCopy() results into a new list,
                    // while resume, which may be null, is passed through unchanged.
                    it.storageCopy()
                },
                protocolId,
                resume,
            )
    }
}
