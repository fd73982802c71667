/*
 * Each run first records a Migrate command stamped with the runtime's current time and agents,
 * then evaluates inside RuntimeTransaction.evaluate. commit turns the recorded command into a
 * session proposal and passes it, with the transaction and agents, to the committer. A run must
 * come before commit, and a later run replaces the command recorded by an earlier one.
 */
package com.valrenia.npl.lang.runtime.plugin

import com.valrenia.npl.lang.Agent
import com.valrenia.npl.lang.Command
import com.valrenia.npl.lang.FunctionProto
import com.valrenia.npl.lang.FunctionValue
import com.valrenia.npl.lang.Migrate
import com.valrenia.npl.lang.MultiAgent
import com.valrenia.npl.lang.Op
import com.valrenia.npl.lang.Value
import com.valrenia.npl.lang.runtime.ImmutableFrame
import com.valrenia.npl.lang.runtime.RuntimeTransaction
import com.valrenia.npl.lang.runtime.SessionConfiguration
import com.valrenia.npl.lang.runtime.VariableFrame
import com.valrenia.platform.storage.CommitResult
import com.valrenia.platform.storage.Proposal
import com.valrenia.platform.storage.Transaction

/**
 * Runs snippets and functions in a [PluginSession] and commits the result through the given committer.
 */
class PluginRuntimeTransaction(
    private val session: PluginSession,
    private val runtime: PluginRuntime,
    private val committer: (Transaction, Proposal, List<Agent>) -> CommitResult,
) {
    /**
     * Null until the first run. commit throws IllegalStateException while it is still null.
     */
    private var debugCommand: Command? = null

    fun runSnippet(instructions: Op): Value {
        // The command is built before evaluation, so its time and agents are the ones from the
        // start of the run.
        debugCommand = debugCommand()
        return RuntimeTransaction.evaluate { runtime.runOp(instructions) }
    }

    fun runFunction(
        functionProto: FunctionProto,
        args: List<Value> = emptyList(),
    ): Value {
        debugCommand = debugCommand()
        // The function value is built over a new frame that wraps an empty map, not over any frame
        // from an earlier run.
        val frame = VariableFrame(ImmutableFrame(emptyMap()), false)
        val functionValue = FunctionValue(functionProto.toRef(), frame)
        return RuntimeTransaction.evaluate {
            runtime.runInvoke(functionValue, args)
        }
    }

    fun commit(): CommitResult {
        val command = debugCommand ?: throw IllegalStateException("Command not set.")
        return committer(session.tx, session.getProposal(command), runtime.agents)
    }

    private fun debugCommand() =
        Migrate(
            runtime.runtimeTime,
            runtime.agents,
            "PluginRuntimeTransaction",
        )

    companion object {
        fun create(
            tx: Transaction,
            kernel: PluginKernel,
            agent: MultiAgent,
            sessionConfiguration: SessionConfiguration,
        ): PluginRuntimeTransaction {
            val session = PluginSession(tx, kernel, sessionConfiguration)
            val runtime = PluginRuntime(session, agent)
            // kernel::commit binds the committer to this kernel, so commits go through the kernel
            // that also backs the session.
            return PluginRuntimeTransaction(session, runtime, kernel::commit)
        }
    }
}
