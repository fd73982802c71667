/*
 * Describes a scheduled action on a protocol, with a UUID id that defaults to a random one. The
 * three-argument constructor sets the instant to Instant.MAX, so such a task is not due at any
 * earlier time.
 */
package com.valrenia.npl.lang

import java.time.Instant
import java.util.UUID

data class Task(
    val instant: Instant,
    val protocolId: ProtocolId,
    val actionName: String,
    val id: UUID = UUID.randomUUID(),
) {
    constructor(protocolId: ProtocolId, actionName: String, taskId: UUID) :
            this(Instant.MAX, protocolId, actionName, taskId)

    init {
        require(with(TypeId) { actionName.isSimpleName() }) {
            "The action name must be the simple name, got the qualified name '$actionName'."
        }
    }

    /**
     * This check is inclusive, so a task is already due at exactly its instant; shouldRunAfter is
     * its strict opposite.
     */
    fun shouldRunBefore(time: Instant): Boolean = time >= this.instant

    fun shouldRunAfter(time: Instant): Boolean = this.instant > time
}
