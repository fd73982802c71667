/*
 * Runs a function, a snippet or a protocol action on its own thread under a debugger, and lets the
 * caller drive it through a DebuggerControllerChannel. Each companion start method builds a thread
 * that creates a DebugActor and a PluginRuntime, runs the callable, and commits the kernel
 * proposal and then the transaction. It then reports the result, or rolls back and reports the
 * failure, on the channel. The constructor starts the thread. Control methods queue closures on
 * the channel, to run once the debuggee is running or once it is suspended. evaluate,
 * localVariables and readProtocolState block on a future that their closure fills.
 */
package com.valrenia.npl.lang.runtime.plugin

import arrow.core.Either

import com.google.common.util.concurrent.SettableFuture
import com.valrenia.npl.lang.CompilerConfiguration
import com.valrenia.npl.lang.FunctionProto
import com.valrenia.npl.lang.Location
import com.valrenia.npl.lang.Migrate
import com.valrenia.npl.lang.MultiAgent
import com.valrenia.npl.lang.Op
import com.valrenia.npl.lang.ProtocolId
import com.valrenia.npl.lang.ProtocolState
import com.valrenia.npl.lang.RootPackage
import com.valrenia.npl.lang.Source
import com.valrenia.npl.lang.Value
import com.valrenia.npl.lang.runtime.Runtime
import com.valrenia.npl.lang.runtime.SessionConfiguration
import com.valrenia.npl.lang.runtime.VariableFrame
import com.valrenia.platform.storage.Transaction

import java.util.concurrent.TimeUnit

import mu.KotlinLogging

import reactor.core.publisher.Flux

/**
 * Logs unexpected errors from the debug thread.
 */
private val logger = KotlinLogging.logger {}

/**
 * Instances come only from the companion's start methods, which hand over a thread that has not
 * yet started.
 */
class DebugSession private constructor(
    private val channel: DebuggerControllerChannel,
    private val thread: Thread,
) : IDebugSession {

    init {
        // The thread starts as soon as the session exists, so it must not have been started
        // already.
        thread.start()
    }

    override fun close() {
        // stop is queued first, then join blocks until the thread body ends after its commit or
        // rollback.
        stop()
        this.thread.join()
    }

    override fun addBreakpoint(location: Location) {
        // Breakpoint changes wait for the running state; step and resume commands below wait for
        // the suspended state.
        channel.whenRunning { it.addBreakpoint(location) }
    }

    override fun removeBreakpoint(location: Location) {
        channel.whenRunning(DebugSessionRemoveBreakpointClosure(location))
    }

    override fun stepInto() {
        channel.whenSuspended(DebugSessionStepIntoClosure)
    }

    override fun stepOver() {
        channel.whenSuspended(DebugSessionStepOverClosure)
    }

    override fun stepOut() {
        channel.whenSuspended(DebugSessionStepOutClosure)
    }

    override fun resume() {
        channel.whenSuspended(DebugSessionResumeClosure)
    }

    override fun pause() {
        channel.whenRunning(DebugSessionPauseClosure)
    }

    override fun stop() {
        // Stop is queued for both states, so it takes effect whether the debuggee is running or
        // suspended.
        channel.whenRunning(DebugSessionStopClosure)
        channel.whenSuspended(DebugSessionStopClosure2)
    }

    override fun evaluate(source: Source, frameId: Int, rootPackage: RootPackage): Either<Exception, Value> {
        val future = SettableFuture.create<Either<Exception, Value>>()
        channel.whenSuspended { future.set(it.evaluate(source, frameId, rootPackage)) }
        // get has no timeout, so this waits for however long the channel takes to run the closure
        // in the suspended state.
        return future.get()
    }

    override fun localVariables(frameId: Int): Either<RuntimeException, Map<String, Value>> {
        val future = SettableFuture.create<Either<RuntimeException, Map<String, Value>>>()
        channel.whenSuspended { future.set(it.localVariables(frameId)) }
        // If the closure hasn't filled the future within 5 seconds, get throws a TimeoutException.
        return future.get(5, TimeUnit.SECONDS)
    }

    override fun readProtocolState(stateId: ProtocolId): Either<RuntimeException, ProtocolState> {
        val future = SettableFuture.create<Either<RuntimeException, ProtocolState>>()
        channel.whenSuspended(DebugSessionReadProtocolStateClosure(future, stateId))
        // Waits with no timeout, like evaluate.
        return future.get()
    }

    override fun eventFlux(): Flux<DebuggerEvent> = channel.eventFlux()

    companion object {

        // The Migrate command holds the runtime's current time, its agents and the name
        // "DebugSession"; the debug thread builds its proposal from it.
        fun debugCommand(runtime: Runtime): Migrate = Migrate(runtime.runtimeTime, runtime.agents, DebugSession::class.simpleName!!)

        private fun startDebugSession(
            tx: Transaction,
            kernel: PluginKernel,
            sessionConfiguration: SessionConfiguration,
            compilerConfiguration: CompilerConfiguration,
            agent: MultiAgent = MultiAgent.SYSTEM,
            callable: (execRuntime: PluginRuntime) -> Value,
        ): IDebugSession {
            // One channel is shared by the debug thread, which reports on it, and the session,
            // which queues commands on it.
            val debugChannel = DebuggerChannel()

            // started by the DebugSession constructor
            val thread = Thread {
                try {
                    // The actor and runtime are created on the debug thread, not the caller's.
                    val debugActor = DebugActor(tx, kernel, debugChannel, sessionConfiguration, compilerConfiguration)
                    val runtime = PluginRuntime(debugActor, agent)
                    val result = callable(runtime)
                    // The kernel commit happens before tx.commit, and success is reported only
                    // after both.
                    kernel.commit(tx, debugActor.session.getProposal(debugCommand(runtime)), runtime.agents)
                    tx.commit()
                    debugChannel.onSuccess(result)
                } catch (e: Exception) {
                    // Any exception, including one from the commits, rolls back the transaction.
                    // The failure is reported with its message, or "unknown error" when there is
                    // none, plus the stack trace lines joined by newlines.
                    tx.rollback()
                    logger.error(e) { "Debug session unexpected error" }
                    debugChannel.onFailure(e.message ?: "unknown error", e.stackTrace.joinToString("\n"))
                }
            }

            // The thread starts in the DebugSession init block.
            return DebugSession(debugChannel, thread)
        }

        fun startFunction(
            tx: Transaction,
            kernel: PluginKernel,
            sessionConfiguration: SessionConfiguration,
            compilerConfiguration: CompilerConfiguration,
            proto: FunctionProto,
            arguments: List<Value>,
            agent: MultiAgent = MultiAgent.SYSTEM,
        ): IDebugSession = startDebugSession(tx, kernel, sessionConfiguration, compilerConfiguration, agent) { runtime ->
            val function = runtime.runCreateFunction(proto)
            // The function is invoked with no receiver and no type arguments.
            runtime.runInvoke(null, function, arguments, emptyList())
        }

        fun startSnippet(
            tx: Transaction,
            kernel: PluginKernel,
            sessionConfiguration: SessionConfiguration,
            compilerConfiguration: CompilerConfiguration,
            op: Op,
            agent: MultiAgent = MultiAgent.SYSTEM,
        ): IDebugSession = startDebugSession(tx, kernel, sessionConfiguration, compilerConfiguration, agent) { runtime ->
            val result = runtime.withFrame(VariableFrame()) {
                // The op runs inside a fresh VariableFrame, and its value becomes the session
                // result.
                runtime.runOp(op)
            }
            result
        }

        fun startAction(
            tx: Transaction,
            kernel: PluginKernel,
            sessionConfiguration: SessionConfiguration,
            compilerConfiguration: CompilerConfiguration,
            state: ProtocolState,
            actionName: String,
            arguments: List<Value>,
            agent: MultiAgent = MultiAgent.SYSTEM,
        ): IDebugSession = startDebugSession(tx, kernel, sessionConfiguration, compilerConfiguration, agent) { runtime ->
            val result = runtime.withFrame(VariableFrame()) {
                // The protocol state is turned into a reference and the named action is selected
                // with the given arguments, passing null as the last argument.
                runtime.runSelectAction(state.value.toReference(), actionName, arguments, null)
            }
            result
        }
    }
}
