/*
 * Links a debug actor with its controller through two bounded command queues and one replayed
 * event stream. The controller queues closures for the running or the suspended actor. The actor
 * runs every command in the running queue when it checks in, and it blocks on the suspended queue
 * while paused. It publishes paused, success or failure events, and subscribers receive them in
 * order.
 */
package com.valrenia.npl.lang.runtime.plugin

import com.valrenia.npl.lang.Command
import com.valrenia.npl.lang.ElementLocation
import com.valrenia.npl.lang.Notification
import com.valrenia.npl.lang.ProtocolState
import com.valrenia.npl.lang.Value

import java.util.concurrent.ArrayBlockingQueue

import mu.KotlinLogging

import reactor.core.publisher.Flux
import reactor.core.publisher.ReplayProcessor

private val logger = KotlinLogging.logger {}

class DebuggerChannel : DebuggerActorChannel, DebuggerControllerChannel {
    private val commandsWhenRunning =
        ArrayBlockingQueue<(DebugActor) -> Unit>(50)

    override fun whenRunning(f: (DebugActor) -> Unit) {
        // Add throws IllegalStateException when 50 commands are already waiting, so the controller
        // never blocks here.
        commandsWhenRunning.add(f)
    }

    private val commandsWhenSuspended =
        ArrayBlockingQueue<(DebugActor) -> Unit>(50)

    override fun whenSuspended(f: (DebugActor) -> Unit) {
        commandsWhenSuspended.add(f)
    }

    /**
     * Replays every past event to late subscribers, so a subscriber that attaches after a pause
     * still sees that pause.
     */
    private val emitter = ReplayProcessor.create<DebuggerEvent>()

    override fun eventFlux(): Flux<DebuggerEvent> = emitter.publish().autoConnect()

    // Blocks until a command for the suspended actor is available
    override fun executeOnStoppedBlocking(actor: DebugActor) {
        commandsWhenSuspended.take().invoke(actor)
    }

    override fun executeAllOnRunning(actor: DebugActor) {
        while (commandsWhenRunning.isNotEmpty()) {
            commandsWhenRunning.take().invoke(actor)
        }
    }

    override fun onSuccess(value: Value) {
        emitter.onNext(DebuggerSuccess(value))
        // Completing after success or failure ends the stream, so no event emitted later reaches
        // subscribers.
        emitter.onComplete()
    }

    override fun onFailure(
        description: String,
        detail: String,
    ) {
        logger.debug { "$description\n$detail" }
        emitter.onNext(DebuggerFailure(description, detail))
        emitter.onComplete()
    }

    override fun onPaused(
        stackTrace: List<ElementLocation>,
        dirtyCommands: List<Command>,
        dirtyStates: List<ProtocolState>,
        dirtyNotifications: List<Notification>,
    ) {
        logger.debug { "On paused with ${stackTrace.size} stack frames" }
        emitter.onNext(DebuggerPaused(stackTrace, dirtyCommands, dirtyStates, dirtyNotifications))
    }
}
