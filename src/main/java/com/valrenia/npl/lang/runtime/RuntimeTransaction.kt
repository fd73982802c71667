package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.Command
import com.valrenia.npl.lang.CreateProtocol
import com.valrenia.npl.lang.MultiAgent
import com.valrenia.npl.lang.PartyValue
import com.valrenia.npl.lang.ProtoId
import com.valrenia.npl.lang.ProtoRef
import com.valrenia.npl.lang.ProtocolId
import com.valrenia.npl.lang.ProtocolReferenceValue
import com.valrenia.npl.lang.SelectAction
import com.valrenia.npl.lang.Value
import com.valrenia.platform.storage.CommitResult
import com.valrenia.platform.storage.Kernel
import com.valrenia.platform.storage.Transaction
import com.valrenia.platform.storage.WriteKernel

/**
 * One unit of runtime work over a storage transaction: a protocol creation or an action, run as the given
 * agent, then committed to the kernel as one command.
 */
class RuntimeTransaction private constructor(
    private val transaction: Transaction,
    private val kernel: Kernel,
    private val session: Session,
    private val runtime: Runtime,
) {
    private var command: Command? = null

    fun createProtocol(
        protoId: ProtoId,
        parties: List<PartyValue>,
        observers: Map<String, PartyValue>,
        arguments: List<Value>,
    ): ProtocolReferenceValue {
        command = CreateProtocol(runtime.runtimeTime, runtime.agents, protoId)
        return runtime.runCreateProtocol(ProtoRef(protoId), parties, observers, arguments)
    }

    /**
     * Runs the action on the protocol's latest state, which must be [protocolVersion] when that is given.
     */
    fun exerciseAction(
        protocolId: ProtocolId,
        protocolVersion: Long?,
        actionName: String,
        arguments: List<Value>,
    ): Value {
        command = SelectAction(runtime.runtimeTime, runtime.agents, protocolId, protocolVersion, actionName, arguments)
        val state = session.getStateCopy(protocolId) ?: throw UnknownProtocolRuntimeErrorException(protocolId)
        if (protocolVersion != null && state.version != protocolVersion) {
            throw ConcurrentModificationRuntimeErrorException.Protocol(protocolId)
        }
        return runtime.runSelectAction(state.value.toReference(), actionName, arguments)
    }

    /**
     * Writes the states of this transaction's command into the storage transaction, which the caller commits.
     */
    fun commit(): CommitResult {
        val command = checkNotNull(command) { "Nothing to commit." }
        return (kernel as WriteKernel).commit(transaction, session.getProposal(command), runtime.agents)
    }

    companion object {
        fun create(
            transaction: Transaction,
            kernel: Kernel,
            agent: MultiAgent,
            sessionConfiguration: SessionConfiguration,
        ): RuntimeTransaction {
            val session = Session(transaction, kernel, sessionConfiguration)
            return RuntimeTransaction(transaction, kernel, session, Runtime(session, agent))
        }

        /**
         * Evaluates [block], a piece of runtime work; its failures come out as [EvaluationException]s.
         */
        fun evaluate(block: () -> Value): Value = block()
    }
}
