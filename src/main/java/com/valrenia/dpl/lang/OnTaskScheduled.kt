package com.valrenia.dpl.lang

import java.time.Instant

/**
 * Event representing a task being scheduled in the kernel.
 * @param timestamp The timestamp of the event
 * @param agents The agents that perform this action
 * @param protocolId The protocol ID that performed this action
 * @param task The task that was scheduled
 */
data class OnTaskScheduled private constructor(
    override val timestamp: Instant,
    override val agents: List<Agent>,
    override val protocolId: String,
    val task: Task,
) : ProtocolMutationEvent() {
    /**
     * The private constructor makes this the single entry point; an omitted timestamp becomes the
     * current instant at creation.
     */
    companion object {
        /**
         * The task is stored as given, with no validation against the protocolId.
         */
        fun of(
            timestamp: Instant = Instant.now(),
            agents: List<Agent>,
            protocolId: String,
            task: Task,
        ): OnTaskScheduled = OnTaskScheduled(timestamp, agents, protocolId, task)
    }
}
