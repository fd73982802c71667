package com.valrenia.dpl.lang

import java.time.Instant

/**
 * Event grouping a list of kernel event updates.
 * @param timestamp The timestamp of the event
 * @param agents The agents that perform this action
 * @param updates List of [KernelEvent] updates that occurred
 */
data class OnUpdateEvent private constructor(
    override val timestamp: Instant,
    override val agents: List<Agent>,
    val updates: List<KernelEvent>,
) : KernelEvent() {
    /**
     * This is the only way to construct the event; timestamp defaults to now when omitted.
     */
    companion object {
        /**
         * An empty updates list is accepted as is.
         */
        fun of(
            timestamp: Instant = Instant.now(),
            agents: List<Agent>,
            updates: List<KernelEvent>,
        ): OnUpdateEvent = OnUpdateEvent(timestamp, agents, updates)
    }
}
