/*
 * Records an action chosen on a protocol, with the action name and its arguments; the companion
 * factory builds instances, defaults the timestamp to the current time and stores storageCopy()
 * results of the arguments.
 */
package com.valrenia.dpl.lang

import java.time.Instant

/** Fired when an action is selected on a protocol. */
data class OnActionSelected private constructor(
    override val timestamp: Instant,
    override val agents: List<Agent>,
    override val protocolId: String,
    val action: String,
    val arguments: List<Value>,
) : HasProtocolId() {
    companion object {
        fun of(
            timestamp: Instant = Instant.now(),
            agents: List<Agent>,
            protocolId: String,
            action: String,
            arguments: List<Value>,
        ): OnActionSelected =
            OnActionSelected(
                timestamp,
                agents,
                protocolId,
                action,
                arguments.map {
                    // map builds a new list, so later changes to the caller's list don't reach the
                    // event.
                    it.storageCopy()
                },
            )
    }
}
