/*
 * Defines the Anonymize command for one protocol with argument values, where agents default to the
 * system agent.
 */
package com.valrenia.npl.lang

import java.time.Instant

/**
 * Command issued to trigger Anonymize.
 */
data class Anonymize(
    override val id: CommandId,
    override val created: Instant,
    override val agents: List<Agent> = listOf(Agent.SYSTEM),
    val protocolId: ProtocolId,
    val arguments: List<Value>,
) : Command(CommandType.Anonymize) {
    /**
     * Takes the id from id(), so callers supply only the payload.
     */
    constructor(
        created: Instant, agents: List<Agent>, protocolId: ProtocolId, arguments: List<Value>,
    ) : this(id = id(), created, agents, protocolId, arguments)
}
