/*
 * Versioned snapshot of a protocol instance: its value, creation time, named tasks and optional
 * metadata, starting at version 1.
 */
package com.valrenia.npl.lang

import java.time.Instant

data class ProtocolState(
    val id: ProtocolId,
    val value: ProtocolValue,
    val created: Instant,
    val tasks: Map<String, Task> = emptyMap(),
    val metadata: ProtocolMetadata? = null,
    override val version: Long = 1L,
) : Versioned {
    /**
     * Read once from value.id at construction.
     */
    val protocolValueId: ProtocolId = value.id
}
