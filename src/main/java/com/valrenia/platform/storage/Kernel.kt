package com.valrenia.platform.storage

import com.valrenia.npl.lang.Proto
import com.valrenia.npl.lang.ProtoId
import com.valrenia.npl.lang.ProtocolId
import com.valrenia.npl.lang.ProtocolState
import com.valrenia.npl.lang.Sequenced
import com.valrenia.npl.lang.Task
import com.valrenia.npl.lang.Type
import java.time.Instant
import java.util.stream.Stream

/**
 * Read access to the stored prototypes, protocol states and scheduled tasks, as seen from a transaction.
 */
interface Kernel {
    val time: Instant

    fun getProto(tx: Transaction, protoId: ProtoId): Proto<*>?

    fun getType(tx: Transaction, protoId: ProtoId): Type? = getProto(tx, protoId)?.actualType

    /**
     * The state at [version], or the latest one when [version] is null.
     */
    fun getState(tx: Transaction, protocolId: ProtocolId, version: Long?): ProtocolState?

    /**
     * The latest state of every protocol, or of those of [protoId] only.
     */
    fun getStatesBy(tx: Transaction, protoId: ProtoId? = null): Stream<ProtocolState>

    /**
     * The tasks of the current protocol states, in the order they were emitted.
     */
    fun getTasks(tx: Transaction): Stream<Sequenced<Task>>

    /**
     * Emits [task] again in this transaction, after all tasks emitted so far.
     */
    fun reEmitTask(tx: Transaction, task: Task)
}
