/*
 * The private constructor of the sealed class means only the two nested cases can be created.
 * Protocol takes its UUID from the ProtocolId and says the actual version differs from the
 * expected one, while Task takes a UUID directly. Either way, id exposes the bare UUID.
 */
package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.ProtocolId
import java.util.UUID

sealed class ConcurrentModificationRuntimeErrorException private constructor(
    val id: UUID,
    message: String
) : RuntimeErrorException(8, message) {
    class Protocol(id: ProtocolId) : ConcurrentModificationRuntimeErrorException(
        id.uuid, "Protocol '$id' has changed during transaction (actual version differs from expected version)"
    )

    class Task(id: UUID) : ConcurrentModificationRuntimeErrorException(
        id, "Task '$id' has changed during transaction"
    )
}
