/*
 * Keeps prototypes, every protocol state version, task sequence numbers, commands and sources in
 * memory. Each transaction stages writes in its own Store, and the callback given to
 * MemoryTransaction.writes merges them into the shared committed Store under its lock. Reads join
 * committed data with the caller's staged writes, so a transaction sees its own changes. One
 * atomic counter numbers tasks, and getTasks sorts by those numbers.
 */
package com.valrenia.platform.storage.nonpersistent

import com.valrenia.npl.lang.Agent
import com.valrenia.npl.lang.Command
import com.valrenia.npl.lang.Proto
import com.valrenia.npl.lang.ProtoId
import com.valrenia.npl.lang.ProtocolId
import com.valrenia.npl.lang.ProtocolState
import com.valrenia.npl.lang.Sequenced
import com.valrenia.npl.lang.Source
import com.valrenia.npl.lang.Task
import com.valrenia.platform.storage.CommitResult
import com.valrenia.platform.storage.Proposal
import com.valrenia.platform.storage.Transaction
import com.valrenia.platform.storage.WriteKernel
import java.time.Clock
import java.time.Instant
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong
import java.util.stream.Stream

/**
 * A kernel that keeps everything in memory. Writes go to the [MemoryTransaction] first and reach the kernel when
 * the transaction commits.
 */
open class MemoryKernel(private val clock: Clock = Clock.systemUTC()) : WriteKernel {
    /**
     * Used both for committed data and for each transaction's staged writes; states holds all
     * versions of a protocol in write order, so the last is the latest.
     */
    private class Store {
        val protos = LinkedHashMap<ProtoId, Proto<*>>()
        val states = LinkedHashMap<ProtocolId, MutableList<ProtocolState>>()
        val taskSequence = HashMap<UUID, Long>()
        val commands = mutableListOf<Command>()
        val sources = LinkedHashMap<String, Source>()
    }

    private val committed = Store()
    /**
     * Shared by all transactions, so a later numbered task always gets a higher number.
     */
    private val sequence = AtomicLong()

    override val time: Instant get() = clock.instant()

    /**
     * tx must be a MemoryTransaction or the cast throws; ::Store is the factory for this kernel's
     * staged Store.
     */
    private fun writes(tx: Transaction): Store =
        (tx as MemoryTransaction).writes(this, ::Store) { w ->
            synchronized(committed) {
                committed.protos.putAll(w.protos)
                // Versions are appended, keeping history; protos, sources and task numbers
                // overwrite by key.
                w.states.forEach { (id, versions) -> committed.states.getOrPut(id) { mutableListOf() }.addAll(versions) }
                committed.taskSequence.putAll(w.taskSequence)
                committed.commands.addAll(w.commands)
                committed.sources.putAll(w.sources)
            }
        }

    /**
     * Keyed by protoId and by location string, so a repeated key replaces the earlier entry.
     */
    internal fun provision(tx: Transaction, protos: List<Proto<*>>, sources: List<Source>) {
        val w = writes(tx)
        protos.forEach { w.protos[it.protoId] = it }
        sources.forEach { w.sources[it.location.toString()] = it }
    }

    override fun getProto(tx: Transaction, protoId: ProtoId): Proto<*>? =
        writes(tx).protos[protoId] ?: synchronized(committed) { committed.protos[protoId] }

    /**
     * Committed versions are copied under the lock and staged ones follow, so staged versions
     * count as latest.
     */
    private fun versions(tx: Transaction, protocolId: ProtocolId): List<ProtocolState> =
        synchronized(committed) { committed.states[protocolId].orEmpty().toList() } + writes(tx).states[protocolId].orEmpty()

    override fun getState(tx: Transaction, protocolId: ProtocolId, version: Long?): ProtocolState? =
        versions(tx, protocolId).let { versions ->
            if (version == null) versions.lastOrNull() else versions.lastOrNull { it.version == version }
        }

    /**
     * Ids from both stores, deduplicated and mapped to their latest state.
     */
    private fun currentStates(tx: Transaction): List<ProtocolState> =
        (synchronized(committed) { committed.states.keys.toList() } + writes(tx).states.keys)
            .distinct()
            .mapNotNull { getState(tx, it, null) }

    override fun getStatesBy(tx: Transaction, protoId: ProtoId?): Stream<ProtocolState> =
        currentStates(tx).filter { protoId == null || it.value.type.protoId == protoId }.stream()

    /**
     * Each task takes its staged number, else its committed one, else 0, so unnumbered tasks sort
     * first.
     */
    override fun getTasks(tx: Transaction): Stream<Sequenced<Task>> {
        val w = writes(tx)
        return currentStates(tx)
            .flatMap { it.tasks.values }
            .map { Sequenced(w.taskSequence[it.id] ?: synchronized(committed) { committed.taskSequence[it.id] } ?: 0L, it) }
            .sortedBy { it.sequence }
            .stream()
    }

    /**
     * The staged number shadows any committed one, moving the task after all tasks numbered so
     * far.
     */
    override fun reEmitTask(tx: Transaction, task: Task) {
        writes(tx).taskSequence[task.id] = sequence.incrementAndGet()
    }

    override fun commit(tx: Transaction, proposal: Proposal, agents: List<Agent>): CommitResult {
        val w = writes(tx)
        val written = proposal.states.map { state ->
            val version = (getState(tx, state.id, null)?.version ?: 0L) + 1
            state.copy(version = version).also { written ->
                w.states.getOrPut(state.id) { mutableListOf() }.add(written)
                written.tasks.values
                    .filter { it.id !in w.taskSequence && synchronized(committed) { it.id !in committed.taskSequence } }
                    .forEach { w.taskSequence[it.id] = sequence.incrementAndGet() }
            }
        }
        w.commands.add(proposal.command)
        return CommitResult(proposal.command, written)
    }
}
