package com.valrenia.npl.lang

import java.time.Instant

/**
 * Command issued to run the tasks that are due.
 */
data class ExecuteTasksCommand(
    override val id: CommandId,
    override val created: Instant,
    override val agents: List<Agent> = listOf(Agent.SYSTEM),
) : Command(CommandType.ExecuteTasks) {
    constructor(created: Instant) : this(id(), created)
}
