/*
 * Immutable record of a notification: its id, creation instant, agents, proto, argument values,
 * owning protocol and an optional resume string.
 */
package com.valrenia.npl.lang

import java.time.Instant

data class Notification(
    val id: NotificationId,
    val created: Instant,
    val agents: List<Agent>,
    val protoId: ProtoId,
    val arguments: List<Value>,
    val protocolId: ProtocolId,
    val resume: String?,
) {
    /**
     * Delegates to ProtoId.simpleName on this notification's protoId.
     */
    fun simpleName(): String = with(ProtoId) { protoId.simpleName() }
}
