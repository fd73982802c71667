package com.valrenia.dpl.lang

import java.time.Instant

/**
 * Event representing a task being removed from the kernel.
 * @param timestamp The timestamp of the event
 * @param agents The agents that perform this action
 * @param protocolId The protocol ID that performed this action
 * @param action The action associated with the task
 * @param taskId The ID of the task that was removed
 */
data class OnTaskRemoved private constructor(
    override val timestamp: Instant,
    override val agents: List<Agent>,
    override val protocolId: String,
    val action: String,
    val taskId: String,
) : ProtocolMutationEvent() {
    /**
     * The constructor is private, so this factory is the only way to build the event; the
     * timestamp defaults to the moment of the call.
     */
    companion object {
        /**
         * Arguments pass through unchanged, with no checks on empty agents or blank IDs.
         */
        fun of(
            timestamp: Instant = Instant.now(),
            agents: List<Agent>,
            protocolId: String,
            action: String,
            taskId: String,
        ): OnTaskRemoved = OnTaskRemoved(timestamp, agents, protocolId, action, taskId)
    }
}
