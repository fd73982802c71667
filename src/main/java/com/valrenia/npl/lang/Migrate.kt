package com.valrenia.npl.lang

import java.time.Instant

// A migration command applied to the given agents.
data class Migrate(
    override val id: CommandId,
    override val created: Instant,
    override val agents: List<Agent>,
    val description: String,
) : Command(CommandType.Migrate) {
    constructor(created: Instant, agents: List<Agent>, description: String) :
        this(id(), created, agents, description)
}
