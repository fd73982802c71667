package com.valrenia.npl.lang

import java.time.Instant

// metadata about a protocol instance.
data class ProtocolMetadata(
    val protocolId: ProtocolId,
    val created: Instant,
    val creatorUserIds: List<String>,
    val modified: Instant,
    val modifierUserIds: List<String>,
    val auditable: Boolean,
)
