/*
 * Command asking for a protocol of a given prototype to be created at an instant on behalf of
 * agents.
 */
package com.valrenia.npl.lang

import java.time.Instant

data class CreateProtocol(
    override val id: CommandId,
    override val created: Instant,
    override val agents: List<Agent>,
    val protoId: ProtoId,
) : Command(CommandType.CreateProtocol) {
    /**
     * Draws a fresh id from id(), so callers supply only the payload.
     */
    constructor(
        created: Instant,
        agents: List<Agent>,
        protoId: ProtoId,
    ) : this(id(), created, agents, protoId)
}
