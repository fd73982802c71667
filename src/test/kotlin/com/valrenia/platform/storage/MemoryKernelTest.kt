/*
 * Checks the in-memory kernel's transaction visibility, version history and task queue. Every
 * write goes through MemoryTransactionManager.run, which commits the block or rolls it back when
 * the block throws. Reads take a transaction and, optionally, a version. Protocol states are built
 * with a fixed time and one prototype reference, so tests differ only in their ids and tasks.
 */
package com.valrenia.platform.storage

import com.valrenia.npl.lang.Migrate
import com.valrenia.npl.lang.ProtoRef
import com.valrenia.npl.lang.ProtocolId
import com.valrenia.npl.lang.ProtocolState
import com.valrenia.npl.lang.ProtocolValue
import com.valrenia.npl.lang.Task
import com.valrenia.platform.storage.nonpersistent.MemoryKernel
import com.valrenia.platform.storage.nonpersistent.MemoryTransactionManager
import java.time.Instant
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class MemoryKernelTest {
    private val kernel = MemoryKernel()
    private val txManager = MemoryTransactionManager()
    private val counter = ProtoRef("/demo/Counter")

    /**
     * Tasks are keyed by action name, so two tasks with the same action name keep only the last
     * one.
     */
    private fun state(id: ProtocolId, vararg tasks: Task) =
        ProtocolState(id, ProtocolValue(id, counter), Instant.EPOCH, tasks.associateBy { it.actionName })

    /**
     * Each call commits a proposal in its own run block, and the block's result is returned for
     * checks.
     */
    private fun write(vararg states: ProtocolState) = txManager.run { tx ->
        kernel.commit(tx, Proposal(Migrate(Instant.EPOCH, emptyList(), "test"), states.toList()))
    }

    @Test
    fun `a state is seen once its transaction commits and dropped when it rolls back`() {
        val kept = ProtocolId.randomUUID()
        val dropped = ProtocolId.randomUUID()
        // write opens its own run inside this one, and the outer transaction then reads version 1
        // of kept.
        txManager.run { tx ->
            write(state(kept))
            assertEquals(1L, kernel.getState(tx, kept, null)?.version)
        }
        assertThrows<IllegalStateException> {
            // The state is visible inside its own transaction, but the exception rolls the
            // transaction back. The IllegalStateException comes from error.
            txManager.run { tx ->
                kernel.commit(tx, Proposal(Migrate(Instant.EPOCH, emptyList(), "test"), listOf(state(dropped))))
                assertEquals(dropped, kernel.getState(tx, dropped, null)?.id)
                error("fails")
            }
        }
        txManager.run { tx ->
            assertNull(kernel.getState(tx, dropped, null))
            // Only kept remains under the Counter prototype; the rolled-back state left nothing
            // behind.
            assertEquals(listOf(kept), kernel.getStatesBy(tx, counter.protoId).map { it.id }.toList())
        }
    }

    @Test
    fun `each write gives the next version and earlier versions stay readable`() {
        val id = ProtocolId.randomUUID()
        write(state(id))
        // Writing the same id again gives version 2, now with a tick task.
        val result = write(state(id, Task(Instant.EPOCH, id, "tick")))
        assertEquals(2L, result.states.single().version)
        txManager.run { tx ->
            assertEquals(emptyMap<String, Task>(), kernel.getState(tx, id, 1L)?.tasks)
            assertEquals(2L, kernel.getState(tx, id, null)?.version)
        }
    }

    @Test
    fun `tasks come in emit order and a re-emitted task comes last`() {
        val first = Task(Instant.EPOCH, ProtocolId.randomUUID(), "first")
        val second = Task(Instant.EPOCH, ProtocolId.randomUUID(), "second")
        // Both states are committed in one proposal, and their tasks are emitted in the order the
        // states are listed.
        write(state(first.protocolId, first), state(second.protocolId, second))
        txManager.run { tx ->
            assertEquals(listOf(first, second), kernel.getTasks(tx).map { it.value }.toList())
            // Re-emitting moves first to the end of the queue, behind second.
            kernel.reEmitTask(tx, first)
            assertEquals(listOf(second, first), kernel.getTasks(tx).map { it.value }.toList())
        }
    }
}
