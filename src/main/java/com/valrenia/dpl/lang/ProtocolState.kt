/*
 * Holds a protocol's stored value together with its creation time, scheduled tasks and version,
 * and is advanced by replaying mutation events. from seeds a state from a creation event.
 * withAppliedEvent returns a new state for each event, leaves the old one as it was and keeps the
 * version unchanged.
 */
package com.valrenia.dpl.lang

import java.time.Instant

data class ProtocolState(
    val id: String,
    val value: ProtocolValue,
    val created: Instant,
    val tasks: Map<String, String> = emptyMap(),
    override val version: Long = 0L,
) : Versioned {
    /**
     * Recomputed on every copy, so it follows the current value's id.
     */
    val protocolId: String = value.id

    companion object {
        fun from(onProtocolCreated: OnProtocolCreated): ProtocolState = ProtocolState(
            onProtocolCreated.protocolId,
            onProtocolCreated.protocol.storageCopy(),
            onProtocolCreated.timestamp
        )
    }

    fun withAppliedEvent(event: ProtocolMutationEvent): ProtocolState = when (event) {
        is OnProtocolBecome -> copy(value = value.withValue("currentState", event.become))
        is OnProtocolUpdated -> copy(value = value.withValue(event.key, event.value))
        is OnProtocolMigrationEvent -> copy(
            value = event.protocol.storageCopy(),
            tasks = mapOf<String, String>()
        )
        is OnTaskScheduled -> copy(
            value = value.storageCopy(),
            tasks = tasks + (event.task.action to event.task.id)
        )
        is OnTaskRemoved -> copy(
            value = value.storageCopy(),
            tasks = tasks - event.action
            )
        is OnProtocolSigned -> throw IllegalStateException(
            "OnProtocolSigned is no longer supported for new events"
        )
    }
}
