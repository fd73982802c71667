/*
 * Runs protocol creation and action execution against a storage kernel, and exposes read access to
 * protos and current protocol states. Every write goes through runtimeTransaction, which derives a
 * per-call agent from the shared base agent, wraps the caller-supplied storage transaction in a
 * runtime transaction, runs the operation and commits. Reads query the kernel directly within the
 * given transaction, with no runtime transaction and no agent. The caller owns the storage
 * transaction and passes it to every call.
 */
package com.valrenia.npl.migration.engine

import com.valrenia.npl.lang.Claims
import com.valrenia.npl.lang.MultiAgent
import com.valrenia.npl.lang.PartyValue
import com.valrenia.npl.lang.ProtoId
import com.valrenia.npl.lang.ProtocolId
import com.valrenia.npl.lang.ProtocolProto
import com.valrenia.npl.lang.ProtocolReferenceValue
import com.valrenia.npl.lang.ProtocolState
import com.valrenia.npl.lang.Value
import com.valrenia.npl.lang.runtime.RuntimeTransaction
import com.valrenia.npl.lang.runtime.SessionConfiguration
import com.valrenia.platform.storage.Kernel
import com.valrenia.platform.storage.Transaction
import com.valrenia.platform.storage.nonpersistent.MemoryKernel
import java.util.stream.Stream

/**
 * Wraps a [Kernel] and provides:
 * - Protocol creation and action execution, each in a committed runtime transaction
 * - Protocol / state accessors
 */
class EngineFacade(
    private val kernel: Kernel,
    private val sessionConfiguration: SessionConfiguration,
    private val agent: MultiAgent,
) {
    /**
     * Builds a runtime transaction over tx for one operation and returns that operation's result;
     * the base agent itself is never modified, only copied.
     */
    private fun <V : Value> runtimeTransaction(
        tx: Transaction,
        caller: String? = null,
        party: PartyValue? = null,
        perform: (RuntimeTransaction) -> V,
    ): V {
        // The caller string always replaces the agent's authentication info, so a null caller
        // clears it; the agent's claims are replaced only when a party is given.
        val modifiedAgent =
            if (party != null) {
                // Acting as a party means taking on that party's claims, e.g. for the party-based
                // selectAction overload.
                agent.copy(claims = Claims(party.claims.value), caller = caller)
                    ?: agent.copy(caller = caller)
            } else {
                // Used by createProtocol and the caller-based selectAction, which never pass a
                // party, so the base agent's claims stay in force.
                agent.copy(caller = caller)
            }
        // The runtime transaction shares the caller's storage transaction, so its work lands in
        // tx.
        val runtimeTransaction =
            RuntimeTransaction.create(
                transaction = tx,
                kernel = kernel,
                agent = modifiedAgent,
                sessionConfiguration = sessionConfiguration,
            )

        // Commit runs only after perform returns, so an exception thrown by the operation skips
        // the commit.
        return perform(runtimeTransaction).also { runtimeTransaction.commit() }
    }

    /** Create a protocol instance. Returns the created protocol reference. */
    fun createProtocol(
        tx: Transaction,
        protoId: ProtoId,
        parties: List<PartyValue>,
        arguments: List<Value> = emptyList(),
        observers: Map<String, PartyValue> = emptyMap(),
        caller: String? = null,
    ): ProtocolReferenceValue =
        runtimeTransaction(tx, caller) {
            // Observers are passed before arguments here, unlike in this method's own parameter
            // order.
            it.createProtocol(protoId, parties, observers, arguments)
        }

    /**
     * Select and execute an action on a known protocol version.
     */
    fun selectAction(
        tx: Transaction,
        protocolId: ProtocolId,
        protocolVersion: Long? = null,
        actionName: String,
        arguments: List<Value> = emptyList(),
        caller: String? = null,
    ): Value = runtimeTransaction(tx, caller) { it.exerciseAction(protocolId, protocolVersion, actionName, arguments) }

    /**
     * Select and execute an action on a known protocol version, acting with the claims of the given party.
     */
    fun selectAction(
        tx: Transaction,
        protocolId: ProtocolId,
        protocolVersion: Long? = null,
        actionName: String,
        arguments: List<Value> = emptyList(),
        party: PartyValue? = null,
    ): Value = runtimeTransaction(tx, party = party) { it.exerciseAction(protocolId, protocolVersion, actionName, arguments) }

    /** Retrieve a ProtocolProto by its ID. */
    fun getProtocolProto(
        tx: Transaction,
        protoId: ProtoId,
    ): ProtocolProto? = kernel.getProto(tx, protoId) as ProtocolProto?

    /** Retrieve the current version of a protocol state by its ID. */
    fun getProtocolStateById(
        tx: Transaction,
        protocolId: ProtocolId,
    ): ProtocolState? = kernel.getState(tx, protocolId, null)

    /**
     * Returns current states only for instances of the given proto.
     */
    fun getCurrentStatesByProtoId(
        tx: Transaction,
        protoId: ProtoId,
    ): Stream<ProtocolState> = kernel.getStatesBy(tx, protoId = protoId)

    /**
     * Same kernel query with no filter, so it returns every current protocol state.
     */
    fun getAllCurrentStates(tx: Transaction): Stream<ProtocolState> = kernel.getStatesBy(tx)

    /**
     * Provides a ready-made facade backed by an in-memory kernel.
     */
    companion object {
        // @JvmStatic lets Java code call EngineFacade.test() directly; the defaults give a fresh
        // MemoryKernel, the SYSTEM agent and a default session configuration.
        @JvmStatic
        fun test(
            kernel: MemoryKernel = MemoryKernel(),
            agent: MultiAgent = MultiAgent.SYSTEM,
            sessionConfiguration: SessionConfiguration = SessionConfiguration(),
        ): EngineFacade =
            EngineFacade(
                kernel,
                sessionConfiguration,
                agent,
            )
    }
}
