package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.Command
import com.valrenia.npl.lang.Notification
import com.valrenia.npl.lang.Proto
import com.valrenia.npl.lang.ProtoRef
import com.valrenia.npl.lang.ProtocolId
import com.valrenia.npl.lang.ProtocolState
import com.valrenia.npl.lang.Task
import com.valrenia.npl.lang.Type
import com.valrenia.platform.storage.Kernel
import com.valrenia.platform.storage.Proposal
import com.valrenia.platform.storage.Transaction
import java.time.Instant

/**
 * The working set of one runtime transaction: protocol states created or changed, notifications emitted and
 * tasks scheduled so far. Reads fall through to the [kernel] within [tx]; nothing is written until the
 * [getProposal] result is committed.
 */
open class Session(
    private val tx: Transaction,
    kernel: Kernel,
    @Suppress("UNUSED_PARAMETER") sessionConfiguration: SessionConfiguration,
) {
    open val kernel: Kernel = kernel

    var sessionTime: Instant = kernel.time

    val taskStore = TaskStore()

    private val dirtyStates = LinkedHashMap<ProtocolId, ProtocolState>()
    private val emitted = mutableListOf<Notification>()

    /** The states created or changed in this session. */
    val states: Map<ProtocolId, ProtocolState> get() = dirtyStates

    /** The notifications emitted in this session, in order. */
    val notifications: List<Notification> get() = emitted

    fun getProposal(command: Command): Proposal = Proposal(command, dirtyStates.values.toList())

    fun getStateCopy(id: ProtocolId): ProtocolState? = dirtyStates[id] ?: kernel.getState(tx, id, null)

    fun getType(ref: ProtoRef): Type? = kernel.getType(tx, ref.protoId)

    fun getProto(ref: ProtoRef): Proto<*>? = kernel.getProto(tx, ref.protoId)

    fun putState(state: ProtocolState) {
        dirtyStates[state.id] = state
    }

    fun addNotification(notification: Notification) {
        emitted += notification
    }

    /**
     * Drops the task from the scheduled tasks and from the tasks of its protocol's state.
     */
    fun cancelTask(task: Task) {
        taskStore.remove(task)
        getStateCopy(task.protocolId)?.takeIf { state -> state.tasks.values.any { it.id == task.id } }?.let { state ->
            dirtyStates[state.id] = state.copy(tasks = state.tasks.filterValues { it.id != task.id })
        }
    }

    /** Tasks scheduled in this session that are not yet stored in the kernel. */
    class TaskStore {
        private val tasks = LinkedHashMap<java.util.UUID, Task>()

        val newTasks: List<Task> get() = tasks.values.toList()

        fun add(task: Task) {
            tasks[task.id] = task
        }

        fun remove(task: Task) {
            tasks.remove(task.id)
        }
    }
}
