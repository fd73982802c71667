/*
 * Controller side of the debugger link: it queues closures for the actor and subscribes to its
 * events.
 */
package com.valrenia.npl.lang.runtime.plugin

import reactor.core.publisher.Flux

interface DebuggerControllerChannel {
    fun whenRunning(f: (DebugActor) -> Unit)

    fun whenSuspended(f: (DebugActor) -> Unit)

    fun eventFlux(): Flux<DebuggerEvent>
}
