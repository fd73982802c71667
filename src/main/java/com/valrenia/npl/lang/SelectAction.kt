/*
 * Command asking to run a named action with optional arguments, optionally tied to a protocol id
 * and version; the class carries no logic beyond holding these fields.
 */
package com.valrenia.npl.lang

import java.time.Instant

data class SelectAction(
    override val id: CommandId,
    override val created: Instant,
    override val agents: List<Agent>,
    val protocolId: ProtocolId?,
    val protocolVersion: Long?,
    val action: String,
    val arguments: List<Value>?,
) : Command(CommandType.SelectAction) {
    /**
     * Fills the id from id(), so callers supply only the remaining fields.
     */
    constructor(
        created: Instant,
        agents: List<Agent>,
        protocolId: ProtocolId?,
        protocolVersion: Long?,
        action: String,
        arguments: List<Value>?,
    ) : this(
        id = id(),
        created = created,
        agents = agents,
        protocolId = protocolId,
        protocolVersion = protocolVersion,
        action = action,
        arguments = arguments,
    )
}
