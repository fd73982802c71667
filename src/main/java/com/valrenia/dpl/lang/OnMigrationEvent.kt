/*
 * Records a migration kernel event tagged with a version string, built through the companion
 * factory, which defaults the timestamp to Instant.now().
 */
package com.valrenia.dpl.lang

import java.time.Instant

data class OnMigrationEvent private constructor(
    override val timestamp: Instant,
    override val agents: List<Agent>,
    val version: String,
) : KernelEvent() {
    companion object {
        fun of(
            timestamp: Instant = Instant.now(),
            agents: List<Agent>,
            version: String,
        ): OnMigrationEvent = OnMigrationEvent(timestamp, agents, version)
    }
}
