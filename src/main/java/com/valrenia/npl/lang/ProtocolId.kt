/*
 * Wraps a UUID as a protocol identifier, created randomly or parsed, printing as the bare UUID.
 */
package com.valrenia.npl.lang

import java.util.UUID

data class ProtocolId(val uuid: UUID) {
    companion object {
        fun randomUUID() = ProtocolId(UUID.randomUUID())
        fun fromString(name: String) = ProtocolId(UUID.fromString(name))
    }

    override fun toString() = uuid.toString()
}
