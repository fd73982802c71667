/*
 * Runs protocol evaluation under a step debugger by hooking the release actor's frame and line
 * callbacks, and pauses when the stepping state or a line breakpoint calls for it. Each
 * stack-frame exit, stack-frame entry and line hook does its bookkeeping inside step. step first
 * runs work queued on the channel, then checks shouldBreak. When a break is due, it reports the
 * position and the session's dirty data, then blocks while channel work runs. The internal
 * commands only change state or breakpoints, and the next hook reads them. evaluate and
 * localVariables map a frame id onto the recorded frames.
 */
package com.valrenia.npl.lang.runtime.plugin

import arrow.core.Either
import arrow.core.left
import arrow.core.right
import com.valrenia.npl.lang.AnyTypeRef
import com.valrenia.npl.lang.CompileFailure
import com.valrenia.npl.lang.CompileSuccess
import com.valrenia.npl.lang.CompilerConfiguration
import com.valrenia.npl.lang.DispatchElement
import com.valrenia.npl.lang.ElementLocation
import com.valrenia.npl.lang.Entry
import com.valrenia.npl.lang.EntryContainer
import com.valrenia.npl.lang.EnumValue
import com.valrenia.npl.lang.EvaluationStoppedException
import com.valrenia.npl.lang.FunctionValue
import com.valrenia.npl.lang.Location
import com.valrenia.npl.lang.Proto
import com.valrenia.npl.lang.ProtoRef
import com.valrenia.npl.lang.ProtocolId
import com.valrenia.npl.lang.ProtocolReferenceValue
import com.valrenia.npl.lang.ProtocolState
import com.valrenia.npl.lang.ProtocolType
import com.valrenia.npl.lang.RootPackage
import com.valrenia.npl.lang.Source
import com.valrenia.npl.lang.SourceInfo
import com.valrenia.npl.lang.StructValue
import com.valrenia.npl.lang.TypeInstanceRef
import com.valrenia.npl.lang.TypeTraits
import com.valrenia.npl.lang.Value
import com.valrenia.npl.lang.runtime.Frame
import com.valrenia.npl.lang.runtime.ReleaseActor
import com.valrenia.npl.lang.runtime.Runtime
import com.valrenia.npl.lang.runtime.SessionConfiguration
import com.valrenia.npl.lang.runtime.UnknownProtocolRuntimeErrorException
import com.valrenia.npl.lang.runtime.builtins.BuiltinValue
import com.valrenia.platform.storage.Transaction
import kotlin.math.max

/**
 * The debug actor is a special type of release actor used to debug a protocol.
 *
 * @param tx The transaction to use.
 * @param kernel Npl Kernel/Compiler Object
 * @param channel The channel to use for communicating with the debugger thread.
 */
class DebugActor internal constructor(
    private val tx: Transaction,
    private val kernel: PluginKernel,
    private val channel: DebuggerActorChannel,
    sessionConfiguration: SessionConfiguration,
    private val compilerConfiguration: CompilerConfiguration,
    private val sourceProvisioner: PluginSourceProvisioner = PluginSourceProvisioner(kernel),
) : ReleaseActor() {
    /**
     * Supplies types and state copies for inspection, and its dirty commands, states and
     * notifications are sent with every pause.
     */
    val session = PluginSession(tx, kernel, sessionConfiguration)

    /**
     * Starts paused, but the PAUSE branch of shouldBreak waits until something outside the root
     * has been evaluated.
     */
    private var state = State.PAUSE
    /**
     * Stack-frame enters minus exits since stepOver or stepOut last reset it. A negative value
     * means execution has returned above the frame where that command was issued.
     */
    private var depthRelativeToLastCommand = 0
    private var entersSinceLastCommand = 0
    private var exitsSinceLastCommand = 0

    // Line breakpoints.
    private val breakPoints = HashSet<Location>()

    /**
     * Reset to None on every pause, so the event that caused a pause cannot satisfy shouldBreak
     * again.
     */
    private var lastEvent = Event.None

    // Frames for the block currently being executed.
    private val blockFrames: MutableList<Frame> = ArrayList()
    // Frames for the stack.
    private val stackFrames: MutableList<Frame> = ArrayList()

    /**
     * STOP throws on the next check and becomes STOPPED. In STOPPED only the breakpoint clause of
     * shouldBreak can still pause.
     */
    enum class State {
        STOP, PAUSE, RUN, INTO, OVER, OUT, STOPPED,
    }

    /**
     * ExitEmpty marks an exit whose directly preceding event was an Enter. INTO does not break on
     * it.
     */
    enum class Event { Enter, Exit, ExitEmpty, Line, None }

    /**
     * Not wrapped in step, so entering a block neither drains the channel nor pauses.
     */
    override fun enterActivationFrame(frame: Frame) {
        blockFrames.add(frame)
    }

    override fun exitActivationFrame() {
        step {
            blockFrames.removeAt(blockFrames.size - 1)
        }
        // Once the outermost block is left, the next evaluation starts paused again. This is set
        // outside step, so it does not trigger a pause check itself.
        if (blockFrames.isEmpty()) {
            this.state = State.PAUSE
        }
    }

    override fun enterStackFrame(dispatch: DispatchElement) {
        step {
            super.enterStackFrame(dispatch)
            // Records blockFrames[size - 2], clamped to index 0. With three block frames it stores
            // index 1, and with one frame it stores index 0.
            stackFrames.add(blockFrames[max(0, blockFrames.size - 2)])
            entersSinceLastCommand++
            depthRelativeToLastCommand++
            lastEvent = Event.Enter
        }
    }

    override fun exitStackFrame() {
        step {
            super.exitStackFrame()
            stackFrames.removeAt(stackFrames.size - 1)
            // An exit directly after an enter becomes ExitEmpty, otherwise Exit.
            exitsSinceLastCommand++
            depthRelativeToLastCommand--
            lastEvent = if (lastEvent == Event.Enter) Event.ExitEmpty else Event.Exit
        }
    }

    override fun enterLine(location: Location) {
        step {
            // Compared before super.enterLine runs, so repeated calls for the same location do not
            // count as a new line for stepping or breakpoints.
            if (this.location != location) {
                lastEvent = Event.Line
            }
            super.enterLine(location)
        }
    }

    /**
     * Execute any scheduled operations on the debugger thread,
     * and wait until stepping is enabled again by the state.
     */
    private inline fun step(stateUpdate: () -> Unit) {
        // Queued channel work runs before the state update, so a pause, stop or breakpoint change
        // requested while running applies to this very event.
        channel.executeAllOnRunning(this)
        stateUpdate()
        // In STOP state this throws EvaluationStoppedException, which aborts the hook.
        if (shouldBreak()) {
            this.state = State.PAUSE
            this.lastEvent = Event.None
            channel.onPaused(
                if (this.location.line == 0) {
                    this.callStack.reversed()
                } else {
                    listOf(ElementLocation(this.dispatch, this.location)) + this.callStack.reversed()
                },
                session.dirtyCommands(),
                session.dirtyStates(),
                session.dirtyNotifications(),
            )
            // lastEvent is now None, so INTO, OVER and OUT return false and no breakpoint can
            // match. The loop therefore ends once a command leaves PAUSE, and a stop throws from
            // inside it.
            do {
                channel.executeOnStoppedBlocking(this)
            } while (shouldBreak())
        }
    }

    private fun shouldBreak(): Boolean {
        return when (this.state) {
            State.STOPPED -> false

            // Switching to STOPPED before throwing keeps later hooks, reached while unwinding,
            // from throwing again.
            State.STOP -> {
                this.state = State.STOPPED
                throw EvaluationStoppedException(
                    this.location,
                    callStack.map { c -> c.location }.reversed(),
                )
            }

            State.PAUSE -> {
                // If at the root, with an empty callstack, we are not yet ready to pause as we have not
                // yet evaluated anything.
                this.location.line != 0 || this.callStack.isNotEmpty()
            }

            State.RUN -> false

            // Stops at the next new line, or at a return from a call that produced other events,
            // wherever the depth is.
            State.INTO -> lastEvent == Event.Line || lastEvent == Event.Exit

            State.OVER -> {
                // Example: stepOver on a line calling f. Entering f makes the depth 1, so f's
                // lines are skipped. The exit brings it back to 0, and the next line breaks.
                val newLineEnteredAtFrame = depthRelativeToLastCommand <= 0 && lastEvent == Event.Line
                // Example: stepOver on g's last line. The exit makes the depth -1, then the caller
                // calls h. That enter brings the depth to 0 with one exit counted, so the debugger
                // breaks on entering h.
                val newCallEnteredAtFrame =
                    exitsSinceLastCommand > 0 && depthRelativeToLastCommand <= 0 && lastEvent == Event.Enter
                newLineEnteredAtFrame || newCallEnteredAtFrame
            }

            // Example: stepOut inside f. f's lines at depth 0 do not break, the exit makes the
            // depth -1, and the caller's next line breaks. An enter at depth 0 or below also
            // breaks.
            State.OUT -> {
                (depthRelativeToLastCommand < 0 && lastEvent == Event.Line) ||
                    (depthRelativeToLastCommand <= 0 && lastEvent == Event.Enter)
            }
        } || (lastEvent == Event.Line && breakPoints.contains(location)) // breakpoints apply in every state
    }

    internal fun addBreakpoint(location: Location) {
        breakPoints.add(location)
    }

    internal fun removeBreakpoint(location: Location) {
        breakPoints.remove(location)
    }

    /**
     * Step and resume commands only act from PAUSE. INTO reads no counters, so none are reset
     * here.
     */
    internal fun stepInto() {
        if (state == State.PAUSE) {
            state = State.INTO
        }
    }

    internal fun stepOver() {
        if (state == State.PAUSE) {
            depthRelativeToLastCommand = 0
            exitsSinceLastCommand = 0
            entersSinceLastCommand = 0
            state = State.OVER
        }
    }

    internal fun stepOut() {
        if (state == State.PAUSE) {
            depthRelativeToLastCommand = 0
            exitsSinceLastCommand = 0
            entersSinceLastCommand = 0
            state = State.OUT
        }
    }

    internal fun resume() {
        if (state == State.PAUSE) {
            state = State.RUN
        }
    }

    internal fun pause() {
        state = State.PAUSE
    }

    internal fun stop() {
        state = State.STOP
    }

    /**
     * A missing state and any RuntimeException from the session both come back as Left.
     */
    internal fun getExistingProtocolState(stateId: ProtocolId): Either<RuntimeException, ProtocolState> {
        return try {
            session.getStateCopy(stateId)?.right() ?: UnknownProtocolRuntimeErrorException(stateId).left()
        } catch (e: RuntimeException) {
            e.left()
        }
    }

    internal fun evaluate(
        source: Source,
        frameId: Int,
        rootPackage: RootPackage,
    ): Either<Exception, Value> {
        return try {
            val frame =
                if (frameId == stackFrames.size) {
                    blockFrames.last()
                } else if (frameId >= stackFrames.size) {
                    return IllegalArgumentException(
                        "requested frame ID $frameId, but there are only ${stackFrames.size + 1} frames",
                    ).left()
                } else {
                    stackFrames[frameId]
                }

            // If the frame's "this" is a protocol reference, that protocol's members and methods
            // become externals for the compiled expression. Otherwise there are no externals.
            val this_ = frame.load("this") as? ProtocolReferenceValue
            val protoType = this_?.let { session.getType(it.type) as? ProtocolType }
            // Locals take their types from toEntry.
            val locals = frame.view().map { entry -> toEntry(entry.key, entry.value) }
            val externals = protoType?.members?.plus(protoType.methods)?.map { member ->
                Entry(
                    member.name,
                    "",
                    member.type,
                    SourceInfo.EMPTY,
                    TypeTraits(
                        true,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        false,
                        null,
                        null,
                        false,
                    ),
                )
            } ?: emptyList()
            val entryContainer =
                EntryContainer(
                    locals,
                    externals,
                    rootPackage,
                )
            val compileResult =
                PluginSourceLoader.incrementallyCompileSource(
                    source,
                    entryContainer,
                    compilerConfiguration,
                )
            // Only the first compile error is returned.
            val compiled =
                when (compileResult) {
                    is CompileFailure -> return compileResult.errors.first().left()
                    is CompileSuccess -> compileResult
                }

            sourceProvisioner.provisionSources(tx, listOf(source), compiled)

            val instructions = compiled.debugger.instructions
            // The compiled debugger instructions run in a new Runtime that shares the session and
            // uses the chosen frame.
            val runtime = Runtime(session, frame = frame)
            runtime.runOp(instructions).right()
        } catch (e: Exception) {
            e.left()
        }
    }

    /**
     * Null when the session does not know the type.
     */
    private fun typeRef(protoRef: ProtoRef): TypeInstanceRef? {
        return session.getType(protoRef)?.typeInstanceRef()
    }

    private fun toEntry(
        key: String,
        value: Value,
    ): Entry {
        // Protocol, enum and ProtoRef-typed struct values get the session's instance ref. Other
        // values keep their own type, and a null result becomes AnyTypeRef.
        val typeRef = when (value) {
            is ProtocolReferenceValue -> typeRef(value.type)
            is StructValue -> (value.type as? ProtoRef)?.let { typeRef(it) } ?: value.type
            is EnumValue -> typeRef(value.type)
            else -> value.type
        } ?: AnyTypeRef

        // Only checked when JVM assertions are enabled.
        assert(typeRef !is ProtoRef)

        return Entry(
            key,
            "",
            typeRef,
            SourceInfo.EMPTY,
            TypeTraits(
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                null,
                null,
                false,
            ),
        )
    }

    /**
     * Frame ids follow the same mapping as evaluate, and an id above the stack size returns Left.
     */
    internal fun localVariables(frameId: Int): Either<RuntimeException, Map<String, Value>> {
        val frame =
            if (frameId == stackFrames.size) {
                blockFrames.last()
            } else if (frameId >= stackFrames.size) {
                return IllegalArgumentException(
                    "requested frame ID $frameId, but there are only ${stackFrames.size + 1} frames",
                ).left()
            } else {
                stackFrames[frameId]
            }

        // Functions, protos and builtins are filtered out, so only data values are listed.
        return frame.local().filter { it.value !is FunctionValue && it.value !is Proto<*> && it.value !is BuiltinValue }.right()
    }
}
