package com.valrenia.npl.lang

import java.time.Instant

/**
 * All commands extend this base class.
 * <p>
 * In addition to protocol actions and tasks there are a number of internal commands that need
 * to be run on a protocol.  These all share some common stuff.
 *
 * @property id A [CommandId] which uniquely identifies this command.
 * @property type An enum that identifies the type of the command.
 * @property created An [Instant] representing the creation time of the command.
 * @property agents A list of agents for which this command has been accepted.
 */
sealed class Command(val type: CommandType) {
    abstract val id: CommandId
    abstract val created: Instant
    abstract val agents: List<Agent>
}
