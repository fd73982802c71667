/*
 * Wraps a UUID as a command identifier that is ordered, printed and parsed exactly like the UUID.
 */
package com.valrenia.npl.lang

import java.util.UUID

data class CommandId(
    val uuid: UUID,
) : Comparable<CommandId> {
    override fun compareTo(other: CommandId) = uuid.compareTo(other.uuid)

    override fun toString() = uuid.toString()

    companion object {
        fun randomUUID() = CommandId(UUID.randomUUID())

        // UUID.fromString throws IllegalArgumentException on malformed text.
        fun fromString(name: String) = CommandId(UUID.fromString(name))
    }
}
